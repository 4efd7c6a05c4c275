/*
 * Collects validation failures for JAXB-serializable reporting, keeping each failure twice: as a
 * bare message in one hash set and as a typed, labelled ValidationError in another. Every add and
 * merge method writes to both sets, while success is read from the message set alone. Results from
 * several checks are combined by merging in another instance, or a list of messages that share one
 * type and label.
 */
package com.pb.spectrum.platform.server.common.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType( name = "ValidationResults")
public class ValidationResults implements Serializable
{
    /**
     * Hash sets drop duplicate messages and keep no order, so identical messages from different
     * labels count once here.
     */
    private Set<String> errors = new HashSet<String>();
    private Set<ValidationError> validationErrors = new HashSet<ValidationError>();

    /**
     * Default Constructor
     */
    public ValidationResults()
    {
        super();
    }

    public ValidationResults (ValidationErrorType type,String label, String error)
    {
        this.addError(type,label, error);
    }

    /**
     * Constructor
     */
    public ValidationResults(ValidationResults copy)
    {
        super();
        this.mergeResults(copy);
    }

    @XmlElement (name = "success")
    public boolean isSuccess()
    {
        return errors == null || errors.size() == 0;
    }

    @XmlElementWrapper
    @XmlElement(name = "error")
    public List<String> getErrors()
    {
        // Returns a new list on each call, so changes made by callers don't reach the set; with no
        // messages it is empty, never null.
        if(errors != null && !errors.isEmpty())
            return new ArrayList<String>(errors);
        return new ArrayList<String>();
    }

    @XmlElementWrapper(name = "ValidationErrors")
    @XmlElement(name = "Errors")
    public List<ValidationError> getValidationErrors()
    {
        // Unlike getErrors, this yields null rather than an empty list when there are no records,
        // so callers must check for null.
        List<ValidationError> validationErrorList = null;
        if(validationErrors != null && !validationErrors.isEmpty())
        {
            validationErrorList = new ArrayList<ValidationError>();
            validationErrorList.addAll(validationErrors);
        }
        return validationErrorList;
    }

    public void addError(ValidationErrorType type,String label, String dataflowLabel, String error)
    {
        // A null label becomes an empty string, while dataflowLabel is passed on as given, unlike
        // the list form of mergeResults, which blanks both.
        String l = label == null ? "" : label;
        errors.add(error);
        ValidationError e = new ValidationError(type,l,dataflowLabel,error);
        validationErrors.add(e);
    }

    public void addError(ValidationErrorType type,String label, String error)
    {
        String l = label == null ? "" : label;
        errors.add(error);
        ValidationError e = new ValidationError(type,l,error);
        validationErrors.add(e);
    }

    public void mergeResults(ValidationResults results)
    {
        if(results != null)
        {
            errors.addAll(results.getErrors());
            // getErrors never returns null, but getValidationErrors can, which is why only the
            // record list is checked before adding.
            if(results.getValidationErrors() != null && !results.getValidationErrors().isEmpty() )
            {
                validationErrors.addAll(results.getValidationErrors());
            }
        }
    }

    /**
     * Each message becomes its own record sharing the type and labels; for example, label null and
     * messages a and b give two records with label "". A null or empty list adds nothing.
     */
    public void mergeResults(ValidationErrorType type,String label,String dataflowLabel, List<String> errors)
    {
        String l = label == null ? "" : label;
        String dl = dataflowLabel == null ? "" : dataflowLabel;
        if(errors != null && !errors.isEmpty())
        {
            this.errors.addAll(errors);
            for(String s: errors)
            {
               ValidationError error= new ValidationError(type,l,dl,s);
               this.validationErrors.add(error);
            }
        }
    }

    public void addError(ValidationErrorType type,String label, String dataflowLabel, String error,String messageKey, Map<String,String> placeHolderMap)
    {
        String l = label == null ? "" : label;
        errors.add(error);
        ValidationError e = new ValidationError(type,l,dataflowLabel,error,messageKey,placeHolderMap);
        validationErrors.add(e);
    }
    public void addError(ValidationErrorType type,String label, String error,String messageKey, Map<String,String> placeHolderMap)
    {
        String l = label == null ? "" : label;
        errors.add(error);
        ValidationError e = new ValidationError(type,l,error,messageKey,placeHolderMap);
        validationErrors.add(e);
    }

    @Override
    public String toString() {
        // Only the message set is printed; the typed records are left out.
        StringBuilder builder = new StringBuilder();
        builder.append("ValidationResults [errors=");
        builder.append(errors);
        builder.append("]");
        return builder.toString();
    }
}
