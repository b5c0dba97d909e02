/*
 * Empty abstract base type that declares no members or behavior.
 */
package com.gardafen.members.sdk.views;

public abstract class AbstractFormView {
}
