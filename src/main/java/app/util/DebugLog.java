/*
 * Writes error and debug messages under the QBASDK tag through LogInstrumentation, and only when
 * SdkSettings reports DebugMode.DEBUG. Null messages are dropped before the settings are read.
 */
package app.util;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import app.network.DebugMode;
import app.sdk.SdkSettings;

public abstract class DebugLog {

    private static String TAG = "QBASDK";

    public static void logError(Object msg) {
        if (msg == null) {
            return;
        }

        DebugMode mode = SdkSettings.getInstance().getDebugMode();
        if (mode == DebugMode.DEBUG) {
            LogInstrumentation.e(TAG, msg.toString());
        }
    }

    public static void logDebug(Object msg) {
        if (msg == null) {
            return;
        }

        DebugMode mode = SdkSettings.getInstance().getDebugMode();
        if (mode == DebugMode.DEBUG) {
            LogInstrumentation.d(TAG, msg.toString());
        }
    }
}
