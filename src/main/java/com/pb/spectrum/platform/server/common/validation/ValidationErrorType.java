/*
 * Severity of a ValidationError: blocking error or warning.
 */
package com.pb.spectrum.platform.server.common.validation;

public enum ValidationErrorType
{
    ERROR,
    WARNING
}
