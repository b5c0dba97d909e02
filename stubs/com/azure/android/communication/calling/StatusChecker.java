// Stand-in for Azure Communication Services calling (not served by the registry): checks a native call status.
package com.azure.android.communication.calling;

final class StatusChecker {
    static void check(long handle, status result) {
        if (result != status.OK) throw new IllegalStateException("Native call failed for handle " + handle + ": " + result);
    }
}
