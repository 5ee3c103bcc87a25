/*
 * Field annotation naming a resource id and the ResType that ResLoader loads it as; both must be
 * given.
 */
package com.common.viewinject.annotation;

import com.common.viewinject.ResLoader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResInject {
    int id();

    ResLoader.ResType type();
}
