/*
 * Lets a caller bind an annotation itself, given the handler, a finder, the annotation and the
 * method it marks.
 */
package com.common.viewinject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Binds a custom event annotation, registered with ViewInjector.registerInjector.
 */
public interface EventInjector {
    void inject(Object handler, ViewFinder finder, Annotation annotation, Method method);
}
