/*
 * Display listener whose added and removed callbacks default to no-ops, so an implementer only has
 * to supply onDisplayChanged.
 */
package app.videoroom;

import android.hardware.display.DisplayManager;

/**
 * Listener for Android display changes.
 */
public interface DisplayChangeListener extends DisplayManager.DisplayListener {
    @Override
    default void onDisplayAdded(int i) {
        DisplayListenerAdapter.onDisplayAdded(this, i);
    }

    @Override
    default void onDisplayRemoved(int i) {
        DisplayListenerAdapter.onDisplayRemoved(this, i);
    }

    /**
     * Holds the static bodies behind the default methods; each takes the listener and the display
     * id and returns without doing anything.
     */
    abstract class DisplayListenerAdapter {

        public static void onDisplayAdded(DisplayChangeListener instance, int i) {
            return;
        }

        public static void onDisplayRemoved(DisplayChangeListener instance, int i) {
            return;
        }
    }

}
