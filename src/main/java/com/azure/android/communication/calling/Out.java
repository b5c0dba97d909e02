/*
 * Mutable holder that NativeLibrary functions fill, so callers read results from value after each
 * call.
 */
package com.azure.android.communication.calling;

class Out<T> {
    T value;

    Out() {
    }
}
