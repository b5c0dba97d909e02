/*
 * A field container that exposes a progress spinner and a switch for its loading state.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

import com.gardafen.members.sdk.views.spinner.ProgressSpinner;

public interface LoadingFieldContainer extends FieldContainer {

    ProgressSpinner getSpinner();
    void setLoading(boolean loading);

}
