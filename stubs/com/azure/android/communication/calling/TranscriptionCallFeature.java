// Stand-in for Azure Communication Services calling (not served by the registry): a call feature.
package com.azure.android.communication.calling;

public final class TranscriptionCallFeature extends CallFeature {
    TranscriptionCallFeature(long handle, boolean managed, boolean restoreListeners) {
        super(handle, managed);
    }
}
