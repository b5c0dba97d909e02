/*
 * Looks up a boolean theme attribute, with a caller's fallback.
 */
package settings;

import android.content.Context;
import android.util.TypedValue;

/** Reads settings that the app's theme carries as attributes. */
public final class SettingsReader {
    private SettingsReader() {
    }

    public static boolean readBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        // References are resolved first; an unset attribute, or one of another type such as a
        // string or integer, yields defaultValue.
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.type != TypedValue.TYPE_INT_BOOLEAN) return defaultValue;
        return value.data != 0;
    }
}
