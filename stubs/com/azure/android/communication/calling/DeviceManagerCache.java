// Stand-in for Azure Communication Services calling (not served by the registry): keeps the device manager of the application.
package com.azure.android.communication.calling;

import android.content.Context;

final class DeviceManagerCache {
    private static DeviceManagerCache instance;
    private DeviceManager deviceManager;

    static synchronized DeviceManagerCache getInstance(Context context) {
        if (instance == null) instance = new DeviceManagerCache();
        return instance;
    }

    synchronized void register(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    synchronized DeviceManager get() {
        return deviceManager;
    }
}
