/*
 * Declares the audit severity levels; INFO is the only one.
 */
package com.pb.spectrum.api.audit.log;

public interface AuditLogger
{
    enum Level
    {
        INFO
    }
}
