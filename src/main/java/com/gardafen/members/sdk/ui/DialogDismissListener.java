/*
 * A single callback, onDismiss, that takes no arguments and returns nothing.
 */
package com.gardafen.members.sdk.ui;

public interface DialogDismissListener {
    void onDismiss();
}
