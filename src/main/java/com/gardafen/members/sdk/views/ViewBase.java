/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.gardafen.members.sdk.views;

public abstract class ViewBase {
}
