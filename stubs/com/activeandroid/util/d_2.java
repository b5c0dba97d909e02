// Stand-in for ActiveAndroid's reflection helper (not served): reads a declared field, private ones included.
package com.activeandroid.util;

import java.lang.reflect.Field;

public final class d_2 {
    private d_2() {
    }

    /** The value of the field declared by {@code owner} on {@code target}, or null when it can't be read. */
    public static Object getPrivateField(Class<?> owner, Object target, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
