/*
 * Looks up each view key in the map once. For every event annotation collected for that view, it
 * creates a dynamic proxy of the listener interface named by the annotation's EventBase and
 * installs it through the view's setter, found by reflection. Calling the proxy's listener method
 * forwards the arguments to the handler's annotated method. Views that can't be found are skipped.
 * Any reflection failure is logged and skips only that one binding.
 */
package com.common.viewinject;

import android.view.View;

import com.common.utils.LogUtil;
import com.common.viewinject.annotation.event.EventBase;
import com.common.viewinject.util.collection.DoubleKeyValueMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Sets a listener on each view that calls the handler's annotated method, as its EventBase says.
 */
public class EventBinder {

    public static void bind(final Object handler, ViewFinder finder,
                            DoubleKeyValueMap<ViewInjectInfo, Annotation, Method> eventKeyToMethods) {
        for (ViewInjectInfo info : eventKeyToMethods.getFirstKeys()) {
            // value must be an Integer view id here; a parentId of 0 searches the finder's whole
            // source.
            View view = finder.findViewById((Integer) info.value, info.parentId);
            if (view == null) {
                continue;
            }
            for (Map.Entry<Annotation, Method> entry : eventKeyToMethods.get(info).entrySet()) {
                try {
                    EventBase eventBase = entry.getKey().annotationType().getAnnotation(EventBase.class);
                    final Method method = entry.getValue();
                    // Captured by the proxy, so only calls of this method name reach the handler.
                    final String methodName = eventBase.methodName();
                    Class<?> listenerType = eventBase.listenerType();
                    Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                            new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                                    if (m.getName().equals(methodName)) {
                                        // The listener's arguments are passed unchanged, so the
                                        // handler method must take the same parameters; onClick,
                                        // for example, passes one View.
                                        return method.invoke(handler, args);
                                    }
                                    // equals, hashCode and toString of the listener itself
                                    return m.getDeclaringClass() == Object.class ? m.invoke(this, args) : null;
                                }
                            });
                    // getMethod finds only public methods. The setter is looked up on the view's
                    // runtime class, with the exact listener type as its parameter.
                    view.getClass().getMethod(eventBase.listenerSetter(), listenerType).invoke(view, listener);
                } catch (Throwable e) {
                    LogUtil.e("EventBinder", e.toString());
                }
            }
        }
    }
}
