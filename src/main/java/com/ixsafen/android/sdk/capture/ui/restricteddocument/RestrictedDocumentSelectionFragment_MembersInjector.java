/*
 * Sets the fragment's viewModelProvider field to a Provider of
 * RestrictedDocumentSelectionViewModel, not to a view model, so the fragment decides when and how
 * often to obtain one. injectMembers only forwards to the static injectViewModelProvider.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument;

import dagger.MembersInjector;

public final class RestrictedDocumentSelectionFragment_MembersInjector implements MembersInjector<RestrictedDocumentSelectionFragment> {
  private final javax.inject.Provider<RestrictedDocumentSelectionViewModel> viewModelProvider;

  public RestrictedDocumentSelectionFragment_MembersInjector(
      javax.inject.Provider<RestrictedDocumentSelectionViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public void injectMembers(RestrictedDocumentSelectionFragment instance) {
    injectViewModelProvider(instance, viewModelProvider);
  }

  public static MembersInjector<RestrictedDocumentSelectionFragment> create(
      javax.inject.Provider<RestrictedDocumentSelectionViewModel> viewModelProvider) {
    return new RestrictedDocumentSelectionFragment_MembersInjector(viewModelProvider);
  }

  public static void injectViewModelProvider(RestrictedDocumentSelectionFragment instance,
      javax.inject.Provider<RestrictedDocumentSelectionViewModel> viewModelProvider) {
    // Assigns the field directly, so the field must be visible from this package. It overwrites
    // any earlier value and does not call get() on the provider.
    instance.viewModelProvider = viewModelProvider;
  }
}
