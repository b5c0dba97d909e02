package app.screens2;

import app.auth.biometric.ConnectionMonitor;

public final class ConnectivityBridge implements ConnectionMonitor.StateListener {

    public final BaseScreen screen;

    public ConnectivityBridge(BaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onConnectionStateChanged(boolean isConnected, int type) {
        // Each state change is passed straight to the screen with the connection type unchanged.
        screen.onConnectivityChanged(isConnected, type);
    }
}
