/*
 * Builds RestrictedDocumentHostViewModel instances from six held providers plus a SavedStateHandle
 * supplied on each call. The constructor and create only store the providers, and nothing is
 * resolved until get runs. get asks each provider once, in a fixed order, and passes the results
 * and the handle to newInstance. newInstance alone calls the view model constructor, so any change
 * to that constructor's parameters must also be made there and in get.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host;

import androidx.lifecycle.SavedStateHandle;

import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers.ScreenTracker;
import com.ixsafen.android.sdk.capture.internal.navigation.Navigator;
import com.ixsafen.android.sdk.capture.internal.navigation.navigator.NavigationManagerHolder;
import com.ixsafen.android.sdk.capture.internal.performance.trackers.ScreenLoadTracker;
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.GetCurrentCountryCodeUseCase;
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocumentsRepository;
import javax.inject.Provider;

public final class RestrictedDocumentHostViewModel_Factory {
    private final Provider currentCountryCodeUseCaseProvider;
    private final Provider navigationManagerHolderProvider;
    private final Provider navigatorProvider;
    private final Provider screenLoadTrackerProvider;
    private final Provider screenTrackerProvider;
    private final Provider supportedDocumentsRepositoryProvider;

    /**
     * Callers must pass the providers in this parameter order, which differs from the field order.
     * Every parameter is a raw Provider, so a swapped pair still compiles and fails only at the
     * casts in get.
     */
    public RestrictedDocumentHostViewModel_Factory(Provider navigatorProvider, Provider navigationManagerHolderProvider, Provider currentCountryCodeUseCaseProvider, Provider supportedDocumentsRepositoryProvider, Provider screenTrackerProvider, Provider screenLoadTrackerProvider) {
        super();
        this.navigatorProvider = navigatorProvider;
        this.navigationManagerHolderProvider = navigationManagerHolderProvider;
        this.currentCountryCodeUseCaseProvider = currentCountryCodeUseCaseProvider;
        this.supportedDocumentsRepositoryProvider = supportedDocumentsRepositoryProvider;
        this.screenTrackerProvider = screenTrackerProvider;
        this.screenLoadTrackerProvider = screenLoadTrackerProvider;
    }

    public static RestrictedDocumentHostViewModel_Factory create(Provider navigatorProvider, Provider navigationManagerHolderProvider, Provider currentCountryCodeUseCaseProvider, Provider supportedDocumentsRepositoryProvider, Provider screenTrackerProvider, Provider screenLoadTrackerProvider) {
        return new RestrictedDocumentHostViewModel_Factory(navigatorProvider, navigationManagerHolderProvider, currentCountryCodeUseCaseProvider, supportedDocumentsRepositoryProvider, screenTrackerProvider, screenLoadTrackerProvider);
    }

    /**
     * Takes dependencies that are already resolved, so a view model can be built without any
     * providers. The handle is always the last argument.
     */
    public static RestrictedDocumentHostViewModel newInstance(Navigator navigator, NavigationManagerHolder navigationManagerHolder, GetCurrentCountryCodeUseCase currentCountryCodeUseCase, SupportedDocumentsRepository supportedDocumentsRepository, ScreenTracker screenTracker, ScreenLoadTracker screenLoadTracker, SavedStateHandle savedStateHandle) {
        return new RestrictedDocumentHostViewModel(navigator, navigationManagerHolder, currentCountryCodeUseCase, supportedDocumentsRepository, screenTracker, screenLoadTracker, savedStateHandle);
    }

    /**
     * Each call resolves all six providers again, so whether view models share dependencies
     * depends on how those providers are scoped. A provider that returns the wrong type throws
     * ClassCastException here.
     */
    public RestrictedDocumentHostViewModel get(SavedStateHandle savedStateHandle) {
        return RestrictedDocumentHostViewModel_Factory.newInstance((Navigator) this.navigatorProvider.get(), (NavigationManagerHolder) this.navigationManagerHolderProvider.get(), (GetCurrentCountryCodeUseCase) this.currentCountryCodeUseCaseProvider.get(), (SupportedDocumentsRepository) this.supportedDocumentsRepositoryProvider.get(), (ScreenTracker) this.screenTrackerProvider.get(), (ScreenLoadTracker) this.screenLoadTrackerProvider.get(), savedStateHandle);
    }
}
