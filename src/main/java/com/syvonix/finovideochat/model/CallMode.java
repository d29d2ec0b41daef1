/*
 * Declares a runtime-retained annotation allowed on fields, parameters and local variables, used
 * on FinCall's mode parameter; its value element defaults to SOURCE retention.
 */
package com.syvonix.finovideochat.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.RUNTIME)
@Target(
        value = {
                ElementType.FIELD,
                ElementType.PARAMETER,
                ElementType.LOCAL_VARIABLE
        }
)
public @interface CallMode {
    AnnotationRetention value() default AnnotationRetention.SOURCE;
}
