// Stand-in for Azure Communication Services calling (not served by the registry): loads the native libraries once.
package com.azure.android.communication.calling;

final class NativeLoader {
    private static boolean loaded;

    static synchronized void load() {
        if (loaded) return;
        for (String library : new String[] {"c++_shared", "skypert", "RtmMediaManagerDyn", "ACSCallingShared"}) {
            System.loadLibrary(library);
        }
        loaded = true;
    }
}
