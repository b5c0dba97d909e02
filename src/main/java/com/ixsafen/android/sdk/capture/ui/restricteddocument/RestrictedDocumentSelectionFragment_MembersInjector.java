package com.ixsafen.android.sdk.capture.ui.restricteddocument;

import com.ixsafen.dagger.MembersInjector;

/**
 * Sets the view model provider field on an already constructed fragment rather than passing it to
 * a constructor.
 */
public final class RestrictedDocumentSelectionFragment_MembersInjector implements MembersInjector<RestrictedDocumentSelectionFragment> {
  private final com.ixsafen.javax.inject.Provider<RestrictedDocumentSelectionViewModel> viewModelProvider;

  public RestrictedDocumentSelectionFragment_MembersInjector(
      com.ixsafen.javax.inject.Provider<RestrictedDocumentSelectionViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public void injectMembers(RestrictedDocumentSelectionFragment instance) {
    // Stores the provider itself and not a view model, so the fragment decides when, and how
    // often, to call get().
    injectViewModelProvider(instance, viewModelProvider);
  }

  public static MembersInjector<RestrictedDocumentSelectionFragment> create(
      com.ixsafen.javax.inject.Provider<RestrictedDocumentSelectionViewModel> viewModelProvider) {
    return new RestrictedDocumentSelectionFragment_MembersInjector(viewModelProvider);
  }

  /**
   * Writes the field directly, so the field must stay visible to this package.
   */
  public static void injectViewModelProvider(RestrictedDocumentSelectionFragment instance,
      com.ixsafen.javax.inject.Provider<RestrictedDocumentSelectionViewModel> viewModelProvider) {
    instance.viewModelProvider = viewModelProvider;
  }
}
