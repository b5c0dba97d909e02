/*
 * Builds RestrictedDocumentSelectionViewModel from a SupportedDocumentsRepository provider. get()
 * reads that provider on each call and passes the repository to newInstance, which calls the view
 * model constructor. Every get() therefore yields a new view model, which may share its repository
 * with other view models depending on how the repository provider is scoped.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument;

import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocumentsRepository;

import dagger.internal.Factory;

public final class RestrictedDocumentSelectionViewModel_Factory implements Factory<RestrictedDocumentSelectionViewModel> {
  private final javax.inject.Provider<SupportedDocumentsRepository> supportedDocumentsRepositoryProvider;

  public RestrictedDocumentSelectionViewModel_Factory(
      javax.inject.Provider<SupportedDocumentsRepository> supportedDocumentsRepositoryProvider) {
    this.supportedDocumentsRepositoryProvider = supportedDocumentsRepositoryProvider;
  }

  @Override
  public RestrictedDocumentSelectionViewModel get() {
    // The repository is fetched at construction time of each view model, not when this factory is
    // built.
    return newInstance(supportedDocumentsRepositoryProvider.get());
  }

  public static RestrictedDocumentSelectionViewModel_Factory create(
      javax.inject.Provider<SupportedDocumentsRepository> supportedDocumentsRepositoryProvider) {
    return new RestrictedDocumentSelectionViewModel_Factory(supportedDocumentsRepositoryProvider);
  }

  public static RestrictedDocumentSelectionViewModel newInstance(
      SupportedDocumentsRepository supportedDocumentsRepository) {
    return new RestrictedDocumentSelectionViewModel(supportedDocumentsRepository);
  }
}
