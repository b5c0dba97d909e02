/*
 * Declares one method that returns a label string for an index.
 */
package com.gardafen.members.sdk.views;

public interface LabelProvider {
    String labelAt(int index);
}
