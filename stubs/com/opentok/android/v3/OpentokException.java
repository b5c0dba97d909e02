/* Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): an engine error with its code. */
package com.opentok.android.v3;

public class OpentokException extends Exception {
    private final int errorCode;

    public OpentokException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
