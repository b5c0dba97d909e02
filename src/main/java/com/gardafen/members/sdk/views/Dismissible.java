/*
 * Contract for anything that can be closed through a single dismiss call.
 */
package com.gardafen.members.sdk.views;

public interface Dismissible {
    void dismiss();
}
