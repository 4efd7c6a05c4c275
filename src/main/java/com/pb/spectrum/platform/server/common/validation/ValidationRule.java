package com.pb.spectrum.platform.server.common.validation;

/**
 * Checks one value of type T and reports problems as ValidationResults.
 */
public interface ValidationRule<T>
{
    /**
     * @param t
     * @return The validation results.
     */
    public ValidationResults validate(T t);

}
