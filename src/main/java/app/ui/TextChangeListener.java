/*
 * Declares a TextWatcher subtype with a nested holder of static, empty beforeTextChanged and
 * onTextChanged helpers that take the listener first.
 */
package app.ui;

import android.text.TextWatcher;

public interface TextChangeListener extends TextWatcher {
    public static abstract class TextChangeDefaults {
        public static void beforeTextChanged(TextChangeListener listener, CharSequence text, int start, int count, int after) {
        }

        public static void onTextChanged(TextChangeListener listener, CharSequence text, int start, int before, int count) {
        }
    }
}
