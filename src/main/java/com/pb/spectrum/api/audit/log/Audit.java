package com.pb.spectrum.api.audit.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose calls are written to the audit log.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Audit
{
    /**
     * No element has a default, so every use must set module, objectType, event, level and tags.
     */
    String module();

    String objectType();

    String event();

    AuditLogger.Level level();

    String[] tags();
}
