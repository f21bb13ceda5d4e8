// Stand-in for AndroidEventBus (org.simple.eventbus): delivers post(event, tag) to @Subscriber methods by tag and type.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    static final String DEFAULT_TAG = "default_tag";
    private static final String TAG = "EventBus";
    private static final EventBus sDefault = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        unregister(subscriber);
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = subscriber.getClass(); c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || m.getParameterTypes().length != 1) {
                    continue;
                }
                // an override in a subclass is found first; the superclass copy is skipped
                if (!Modifier.isPrivate(m.getModifiers())
                        && !seen.add(m.getName() + "(" + m.getParameterTypes()[0].getName() + ")")) {
                    continue;
                }
                m.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, m, s.tag(), box(m.getParameterTypes()[0]), s.mode()));
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                subscriptions.remove(s);
            }
        }
    }

    /**
     * Only the tagged form of post is here, unlike AndroidEventBus, which also has post(event) for
     * subscribers on the default tag.
     */
    public void post(Object event, String tag) {
        for (final Subscription s : subscriptions) {
            if (!s.tag.equals(tag) || !(event == null || s.type.isAssignableFrom(event.getClass()))) {
                continue;
            }
            final Object e = event;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (subscriptions.contains(s)) {
                        s.invoke(e);
                    }
                }
            };
            if (s.mode == ThreadMode.POST
                    || (s.mode == ThreadMode.MAIN && Looper.myLooper() == Looper.getMainLooper())) {
                r.run();
            } else if (s.mode == ThreadMode.MAIN) {
                mainHandler().post(r);
            } else {
                new Thread(r, "EventBus-async").start();
            }
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) {
            return t;
        }
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        return Character.class;
    }

    private static class Subscription {
        final Object subscriber;
        final Method method;
        final String tag;
        final Class<?> type;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, String tag, Class<?> type, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.tag = tag;
            this.type = type;
            this.mode = mode;
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "subscriber " + method + " failed", e.getCause());
            } catch (Exception e) {
                Log.e(TAG, "cannot call " + method, e);
            }
        }
    }
}
