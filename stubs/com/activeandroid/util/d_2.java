// Stand-in for ActiveAndroid's reflection utility (com.activeandroid.util, not served by the registry).
package com.activeandroid.util;

import java.lang.reflect.Field;

public final class d_2 {
    private d_2() {
    }

    /** The value of the private field [name] declared by [type] on [target], or null when it can't be read. */
    public static Object getPrivateField(Class<?> type, Object target, String name) {
        if (type == null || target == null) return null;
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
