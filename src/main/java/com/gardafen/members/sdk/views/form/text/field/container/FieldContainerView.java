/*
 * An empty abstract class: it cannot be instantiated and gives its subclasses nothing.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

public abstract class FieldContainerView {

}
