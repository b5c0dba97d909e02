/*
 * Merges the closeable text and loading container contracts into one type and adds no methods of
 * its own.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

public interface CompositeFieldContainer extends CloseableTextFieldContainer, FieldContainer, LoadingFieldContainer {

}
