package app.sdk;

import app.network.DebugMode;

public final class SdkSettings {
    private static final SdkSettings INSTANCE = new SdkSettings();
    private DebugMode debugMode = DebugMode.NOTHING;

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    public DebugMode getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(DebugMode debugMode) {
        this.debugMode = debugMode;
    }
}
