/*
 * Annotation kept at runtime for fields and methods, carrying a single string name that can be
 * read through reflection.
 */
package com.quaritra.compliance.androidv17.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface SyncUpSerializedName {
    String value();
}
