/*
 * Fills an object's fields and wires its event handlers by reflection, driven by annotations, and
 * looks up views, resources and preferences through a ViewFinder built from a view, an activity or
 * a preference container. The inject overloads only choose the handler object and the finder;
 * doInject then sets the content view, then the annotated fields, then the annotated methods, so
 * that a layout set through @ContentView exists before the fields look up its views. Only members
 * declared on the handler's own runtime class are scanned, not those of its superclasses. A
 * reflection error on one member is swallowed, which leaves that field unset or that handler
 * unbound.
 */
package com.dalsabex.laundry.client.util;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;

import com.common.viewinject.EventBinder;
import com.common.viewinject.EventInjector;
import com.common.viewinject.ResLoader;
import com.common.viewinject.ViewFinder;
import com.common.viewinject.ViewInjectInfo;
import com.common.viewinject.annotation.ContentView;
import com.common.viewinject.annotation.InjectView;
import com.common.viewinject.annotation.PreferenceInject;
import com.common.viewinject.annotation.ResInject;
import com.common.viewinject.annotation.event.EventBase;
import com.common.viewinject.annotation.event.ViewEvent;
import com.common.viewinject.util.collection.DoubleKeyValueMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * View注入
 */

public class ViewInjector {

    private ViewInjector(){}

    /**
     * Shared by all handlers; it maps a custom event annotation type to the injector that handles
     * it and stays null until the first registration.
     */
    private static ConcurrentHashMap<Class<? extends Annotation>, EventInjector> injectors;

    /**
     * Registering the same annotation type again replaces the earlier injector. Registration has
     * to come before inject for a handler, because doInject reads the map only while it scans.
     */
    public static void registerInjector(Class<? extends Annotation> type, EventInjector injector) {
        if (injectors == null) {
            injectors = new ConcurrentHashMap<Class<? extends Annotation>, EventInjector>();
        }
        injectors.put(type, injector);
    }

    public static void inject(View container) {
        doInject(container, new ViewFinder(container));
    }

    public static void inject(Activity activity) {
        doInject(activity, new ViewFinder(activity));
    }

    public static void inject(PreferenceActivity activity) {
        doInject(activity, new ViewFinder(activity));
    }

    /**
     * These overloads let the object that receives fields and handlers differ from the container
     * its views are looked up in.
     */
    public static void inject(Object handle, View container) {
        doInject(handle, new ViewFinder(container));
    }

    public static void inject(Object handle, Activity activity) {
        doInject(handle, new ViewFinder(activity));
    }

    public static void inject(Object handle, PreferenceGroup preferenceGroup) {
        doInject(handle, new ViewFinder(preferenceGroup));
    }

    public static void inject(Object handle, PreferenceActivity preferenceActivity) {
        doInject(handle, new ViewFinder(preferenceActivity));
    }

    private static void doInject(Object handlerHost, ViewFinder finder) {
        Class<?> handlerType = handlerHost.getClass();

        // inject content view
        ContentView contentView = handlerType.getAnnotation(ContentView.class);
        // getMethod finds public methods, inherited ones included, so an Activity subclass gets
        // setContentView(int) called with the layout id; a handler without such a method is
        // skipped without notice.
        if (contentView != null) {
            int viewId = contentView.value();
            try {
                Method setContentViewMethod = handlerType.getMethod("setContentView", int.class);
                setContentViewMethod.invoke(handlerHost, viewId);
            } catch (Throwable e) {
            }
        }

        // inject view
        Field[] fields = handlerType.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            // A field gets at most one kind of injection, checked in the order @InjectView,
            // @ResInject, @PreferenceInject.
            for (Field field : fields) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView != null) {
                    try {
                        // A nonzero id() takes precedence over value().
                        int viewId = injectView.id() != 0 ? injectView.id() : injectView.value();
                        int parentId = injectView.parentId();
                        View view = finder.findViewById(viewId, parentId);
                        // When the lookup returns null, the field keeps its current value rather
                        // than being cleared.
                        if (view != null) {
                            field.setAccessible(true);
                            field.set(handlerHost, view);
                        }
                    } catch (Throwable e) {
                    }
                } else {
                    ResInject resInject = field
                            .getAnnotation(ResInject.class);
                    if (resInject != null) {
                        try {
                            Object res = ResLoader.loadRes(resInject.type(), finder.getContext(),
                                    resInject.id());
                            if (res != null) {
                                field.setAccessible(true);
                                field.set(handlerHost, res);
                            }
                        } catch (Throwable e) {
                        }
                    } else {
                        PreferenceInject prefInject = field
                                .getAnnotation(PreferenceInject.class);
                        if (prefInject != null) {
                            try {
                                Preference preference = finder
                                        .findPreference(prefInject.value());
                                if (preference != null) {
                                    field.setAccessible(true);
                                    field.set(handlerHost, preference);
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            }
        }

        // inject event
        Method[] methods = handlerType.getDeclaredMethods();
        if (methods != null && methods.length > 0) {
            // Strips the simple name from ViewEvent's canonical name to get its package;
            // annotations from that package count as built-in events and are expanded here.
            String eventPackage = ViewEvent.class.getCanonicalName();
            eventPackage = eventPackage.substring(0, eventPackage.lastIndexOf('.'));

            // Collects every pair of view key and annotation with its method across the whole
            // class, so that EventBinder.bind can wire them all in a single call at the end.
            DoubleKeyValueMap<ViewInjectInfo, Annotation, Method> eventKeyToMethods = new DoubleKeyValueMap<ViewInjectInfo, Annotation, Method>();
            for (Method method : methods) {
                Annotation[] annotations = method.getDeclaredAnnotations();
                if (annotations != null && annotations.length > 0) {
                    for (Annotation annotation : annotations) {
                        Class<?> annType = annotation.annotationType();
                        EventBase eventBase = annType.getAnnotation(EventBase.class);
                        if (eventBase != null) {
                            method.setAccessible(true);
                            // Any annotation type that is itself marked with @EventBase counts as
                            // an event; a method with several such annotations is recorded once
                            // for each.
                            if (annType.getCanonicalName().startsWith(eventPackage)) { // built-in event annotation
                                try {
                                    Method valueMethod = annType.getDeclaredMethod("value");
                                    Method parentIdMethod = null;
                                    try {
                                        // parentId is optional on an event annotation; when it is
                                        // absent, the lookup throws, and every entry then gets
                                        // parent 0.
                                        parentIdMethod = annType.getDeclaredMethod("parentId");
                                    } catch (Throwable e) {
                                    }
                                    Object values = valueMethod.invoke(annotation);
                                    Object parentIds = null;
                                    if (parentIdMethod != null)
                                        parentIds = parentIdMethod.invoke(annotation);

                                    int parentIdsLen = 0;
                                    if (parentIds != null)
                                        parentIdsLen = Array.getLength(parentIds);
                                    int len = Array.getLength(values);
                                    for (int i = 0; i < len; i++) {
                                        ViewInjectInfo info = new ViewInjectInfo();
                                        info.value = Array.get(values, i);
                                        // Entries pair value and parentId by index, and a missing
                                        // parent id becomes 0: value {a, b} with parentId {p}
                                        // yields (a, p) and (b, 0).
                                        info.parentId = (parentIdsLen > i ? ((Integer) Array.get(parentIds, i)).intValue() : 0);
                                        eventKeyToMethods.put(info, annotation, method);
                                    }
                                } catch (Throwable e) {
                                }
                            } else {
                                // A custom event annotation with no registered injector is
                                // ignored.
                                EventInjector injector = injectors == null ? null : injectors.get(annType);
                                if (injector != null) {
                                    injector.inject(handlerHost, finder,
                                            annotation, method);
                                }
                            }
                        }
                    }
                }
            }
            // Runs whenever the class declares any method, even when no event annotation was found
            // and the map is empty.
            EventBinder.bind(handlerHost, finder, eventKeyToMethods);
        }
    }
}
