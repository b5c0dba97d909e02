/*
 * Callback contract with a single no-argument method fired when an action happens.
 */
package com.gardafen.members.sdk.views;

public interface ActionListener {
    void onAction();
}
