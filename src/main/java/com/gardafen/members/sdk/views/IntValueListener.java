/*
 * Single-method callback interface that receives an int value.
 */
package com.gardafen.members.sdk.views;

public interface IntValueListener {
    void onValueChanged(int value);
}
