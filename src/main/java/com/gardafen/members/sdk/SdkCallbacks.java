/*
 * Declares no methods, so any class may implement it without adding code.
 */
package com.gardafen.members.sdk;

public interface SdkCallbacks {
}
