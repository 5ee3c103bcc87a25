/*
 * Method annotation carrying the ids of the views to bind, plus their parent ids, which default to
 * a single 0. Its EventBase makes EventBinder install a View.OnClickListener through
 * setOnClickListener.
 */
package com.common.viewinject.annotation.event;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Built-in click event: the method is called with the clicked view. Its package holds the
 * built-in event annotations.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@EventBase(listenerType = View.OnClickListener.class, listenerSetter = "setOnClickListener", methodName = "onClick")
public @interface ViewEvent {
    int[] value();

    int[] parentId() default 0;
}
