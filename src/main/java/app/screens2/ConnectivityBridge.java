package app.screens2;

import app.auth.biometric.ConnectionMonitor;

public final class ConnectivityBridge implements ConnectionMonitor.StateListener {

    public final BaseScreen screen;

    public ConnectivityBridge(BaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onResult(boolean isSuccess, int errorCode) {
        // Each result is passed straight to the screen with the error code unchanged.
        screen.onBiometricResult(isSuccess, errorCode);
    }
}
