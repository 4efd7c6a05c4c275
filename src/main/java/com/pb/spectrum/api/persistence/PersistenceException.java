/*
 * Unchecked exception for persistence failures, carrying only a message.
 */
package com.pb.spectrum.api.persistence;

public class PersistenceException extends RuntimeException
{
    public PersistenceException(String message)
    {
        super(message);
    }
}
