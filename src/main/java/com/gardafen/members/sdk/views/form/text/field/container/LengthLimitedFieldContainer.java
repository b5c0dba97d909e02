/*
 * A closeable text container that reports its minimum and maximum lengths; both are boxed, so
 * either may be null.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

public interface LengthLimitedFieldContainer extends CloseableTextFieldContainer, FieldContainer {

    Integer getMaxLen();
    Integer getMinLen();

}
