// Stand-in for Azure Communication Services calling (not served by the registry): video log.
package com.azure.android.communication.calling;

import android.util.Log;

final class VideoLog {
    static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    static void warning(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
