/*
 * Empty abstract base class with no members or behavior of its own.
 */
package com.gardafen.members.sdk.views;

public abstract class FieldViewBase2 {
}
