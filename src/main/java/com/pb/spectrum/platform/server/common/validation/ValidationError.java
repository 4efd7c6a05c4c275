/*
 * Describes one validation problem: its severity, the label of what failed, an optional dataflow
 * label, the message, and an optional message key with placeholder values. Instances are compared
 * by value over all six fields.
 */
package com.pb.spectrum.platform.server.common.validation;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads and writes the fields directly, so the class needs no getters, only the no-argument
 * constructor.
 */
@XmlType( name = "ValidationError")
@XmlAccessorType(XmlAccessType.FIELD)
public class ValidationError implements Serializable
{
    private ValidationErrorType type;
    private String label;
    private String dataflowLabel;
    private String error;
    private String messageKey;
    /**
     * Kept as passed in, not copied; changing the map afterwards changes this error's equals and
     * hashCode.
     */
    private Map<String, String> placeHolderMap;

    /**
     * Default Constructor
     */
    public ValidationError()
    {
        super();
    }

    public ValidationError(ValidationErrorType type, String label, String error)
    {
        this(type, label, null, error);
    }

    public ValidationError(ValidationErrorType type, String label, String dataflowLabel, String error)
    {
        this(type, label, dataflowLabel, error, null, null);
    }

    /**
     * Here the third argument is the error message, unlike the four-argument form where it is the
     * dataflow label; dataflowLabel is left null.
     */
    public ValidationError(ValidationErrorType type, String label, String error, String messageKey,
                           Map<String, String> placeHolderMap)
    {
        this(type, label, null, error, messageKey, placeHolderMap);
    }

    public ValidationError(ValidationErrorType type, String label, String dataflowLabel, String error,
                           String messageKey, Map<String, String> placeHolderMap)
    {
        this.type = type;
        this.label = label;
        this.dataflowLabel = dataflowLabel;
        this.error = error;
        this.messageKey = messageKey;
        this.placeHolderMap = placeHolderMap;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ValidationError))
            return false;
        ValidationError other = (ValidationError) o;
        // type is an enum, so == suffices; the other fields may be null, and Objects.equals treats
        // null as equal only to null.
        return type == other.type && Objects.equals(label, other.label)
                && Objects.equals(dataflowLabel, other.dataflowLabel) && Objects.equals(error, other.error)
                && Objects.equals(messageKey, other.messageKey) && Objects.equals(placeHolderMap, other.placeHolderMap);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same six fields that equals compares, so equal errors hash alike.
        return Objects.hash(type, label, dataflowLabel, error, messageKey, placeHolderMap);
    }
}
