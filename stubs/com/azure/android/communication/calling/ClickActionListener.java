// Stand-in for Azure Communication Services calling (not served by the registry): display rotation monitor for renderer views.
package com.azure.android.communication.calling;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ClickActionListener implements DisplayManager.DisplayListener {
    interface OrientationListener {
        void onOrientationChanged(int causeId);
    }

    private static ClickActionListener instance;
    private final DisplayManager displayManager;
    private final List<OrientationListener> listeners = new CopyOnWriteArrayList<>();

    private ClickActionListener(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    static synchronized ClickActionListener getInstance(Context context) {
        if (instance == null) instance = new ClickActionListener(context.getApplicationContext());
        return instance;
    }

    void register(OrientationListener listener) {
        listeners.add(listener);
    }

    void unregister(OrientationListener listener) {
        listeners.remove(listener);
    }

    void start() {
        displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
    }

    void stop() {
        displayManager.unregisterDisplayListener(this);
    }

    int getRotation() {
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        return display != null ? display.getRotation() * 90 : 0;
    }

    @Override public void onDisplayAdded(int displayId) {}

    @Override public void onDisplayRemoved(int displayId) {}

    @Override
    public void onDisplayChanged(int displayId) {
        int causeId = (int) (Math.random() * Integer.MAX_VALUE);
        for (OrientationListener listener : listeners) listener.onOrientationChanged(causeId);
    }
}
