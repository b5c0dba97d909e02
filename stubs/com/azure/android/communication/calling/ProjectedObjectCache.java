// Stand-in for Azure Communication Services calling (not served by the registry): maps native handles to their wrappers.
package com.azure.android.communication.calling;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ProjectedObjectCache {
    private static final Map<Long, WeakReference<Object>> objects = new ConcurrentHashMap<>();

    static void add(Object object, long handle) {
        objects.put(handle, new WeakReference<>(object));
    }

    static Object getOrCreate(long handle, ProjectedObjectType type, Class<?> type2, boolean managed) {
        WeakReference<Object> ref = objects.get(handle);
        Object object = ref != null ? ref.get() : null;
        if (object != null) return object;
        try {
            Constructor<?> constructor = type2.getDeclaredConstructor(long.class, boolean.class);
            constructor.setAccessible(true);
            return constructor.newInstance(handle, managed);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to wrap " + type + " handle " + handle, e);
        }
    }
}
