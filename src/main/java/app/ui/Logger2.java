/*
 * Static logging helpers that write through the instrumented Android log, tagged "TD.LOG " plus
 * the simple class name of the caller object. Each method writes only when SdkCore.debugMode is
 * false and SdkUtils.isStandaloneSdk() returns false; logInfo also splits long messages into
 * numbered pieces.
 */
package app.ui;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import com.gardafen.members.sdk.SdkCore;

public abstract class Logger2 {

    public static void logDebug(final Object who, final String message) {
        boolean cantLog = SdkCore.debugMode || SdkUtils.isStandaloneSdk();
        if (cantLog == false) {
            // who must be non-null, since its class name builds the tag.
            LogInstrumentation.d("TD.LOG " + who.getClass().getSimpleName(), message);
        }
    }

    public static void logError(final Object who, final String message) {
        boolean cantLog = SdkCore.debugMode || SdkUtils.isStandaloneSdk();
        if (cantLog == false) {
            LogInstrumentation.e("TD.LOG " + who.getClass().getSimpleName(), message);

        }
    }

    public static void logInfo(final Object who, final String message) {
        boolean cantLog = SdkCore.debugMode || SdkUtils.isStandaloneSdk();
        if (cantLog == false) {
            // For a 9500-character message, chunks is 9500 / 4000 = 2 and the loop logs [0,4000),
            // [4000,8000) and, since 12000 >= 9500, the tail from 8000, labelled "chunk 0 of 2"
            // through "chunk 2 of 2".
            if (message.length() > 4000) {
                final int maxChunkSize = 4000;
                final int chunks = message.length() / maxChunkSize;

                for (int i = 0; i <= chunks; i++) {
                    final int nextChunk = i + 1;
                    final int nextIndex = nextChunk * maxChunkSize;
                    if (nextIndex >= message.length()) {
                        LogInstrumentation.i("TD.LOG " + who.getClass().getSimpleName(), "chunk " + i + " of " + chunks + ":" + message.substring(maxChunkSize * i));
                    } else {
                        LogInstrumentation.i("TD.LOG " + who.getClass().getSimpleName(), "chunk " + i + " of " + chunks + ":" + message.substring(maxChunkSize * i, nextIndex));
                    }
                }
            } else {
                LogInstrumentation.i("TD.LOG " + who.getClass().getSimpleName(), message);
            }
        }
    }

    public static void logVerbose(final Object who, final String message) {
        boolean cantLog = SdkCore.debugMode || SdkUtils.isStandaloneSdk();
        if (cantLog == false) {
            LogInstrumentation.v("TD.LOG " + who.getClass().getSimpleName(), message);

        }
    }

    public static void logWarning(final Object who, final String message) {
        boolean cantLog = SdkCore.debugMode || SdkUtils.isStandaloneSdk();
        if (cantLog == false) {
            LogInstrumentation.w("TD.LOG " + who.getClass().getSimpleName(), message);
        }
    }
}
