/*
 * Put on a field and kept at runtime. All three ids default to 0, and a parentId of 0 makes
 * ViewFinder search its whole source.
 */
package com.common.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View id of a field, given as value or as id. With a parentId the view is looked up inside that
 * parent.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
    int value() default 0;

    int id() default 0;

    int parentId() default 0;
}
