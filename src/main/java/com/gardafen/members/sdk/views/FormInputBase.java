/*
 * Empty abstract class declaring no fields or methods.
 */
package com.gardafen.members.sdk.views;

public abstract class FormInputBase {
}
