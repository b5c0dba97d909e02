/*
 * Holds the selection state in a BehaviorSubject, so every subscriber first receives the current
 * value. The starting state is computed while the view model is constructed, which also starts the
 * screen load timing that onScreenShown ends. Later country and document choices push new states,
 * and the chosen country is saved so that a recreated view model starts from it.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.document.DocumentPages
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers.ScreenTracker
import com.ixsafen.android.sdk.capture.internal.navigation.Navigator
import com.ixsafen.android.sdk.capture.internal.navigation.navigator.NavigationManagerHolder
import com.ixsafen.android.sdk.capture.internal.performance.trackers.ScreenLoadTracker
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.GetCurrentCountryCodeUseCase
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocumentsRepository
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState
import com.ixsafen.android.sdk.capture.utils.CountryCode
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

internal class RestrictedDocumentHostViewModel(
    val navigator: Navigator,
    val navigationManagerHolder: NavigationManagerHolder,
    private val currentCountryCodeUseCase: GetCurrentCountryCodeUseCase,
    private val supportedDocumentsRepository: SupportedDocumentsRepository,
    private val screenTracker: ScreenTracker,
    private val screenLoadTracker: ScreenLoadTracker,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): RestrictedDocumentHostViewModel
    }

    private val stateSubject = BehaviorSubject.createDefault(initialState())
    val state: Observable<RestrictedDocumentSelectionState> = stateSubject

    private fun initialState(): RestrictedDocumentSelectionState {
        screenLoadTracker.trackNavigationStarted(SCREEN_NAME)
        // A saved name is turned back into a country with valueOf, and the locale is used
        // otherwise; with neither, the state is NoCountrySelected.
        val country = savedStateHandle.get<String>(KEY_COUNTRY)?.let(CountryCode::valueOf) ?: currentCountryCodeUseCase()
        return when {
            country == null -> RestrictedDocumentSelectionState.NoCountrySelected
            // The repository is queried only to detect failure: its types are discarded, and any
            // thrown error yields LoadingDocumentsFailed.
            runCatching { supportedDocumentsRepository.findSupportedDocumentTypes(country) }.isFailure ->
                RestrictedDocumentSelectionState.LoadingDocumentsFailed
            else -> RestrictedDocumentSelectionState.CountrySelected(country)
        }
    }

    fun onScreenShown() {
        // The load event is sent only on the first call after a start, since the tracker removes
        // the start time.
        screenTracker.trackScreen(SCREEN_NAME)
        screenLoadTracker.trackNavigationCompleted(SCREEN_NAME)
    }

    fun onCountrySelected(countryCode: CountryCode) {
        // The country is saved by enum name, which initialState passes back through valueOf.
        savedStateHandle.set(KEY_COUNTRY, countryCode.name)
        stateSubject.onNext(RestrictedDocumentSelectionState.CountrySelected(countryCode))
    }

    fun onDocumentSelected(documentType: DocumentType, genericDocTitle: String?, genericDocPages: DocumentPages?) {
        // This is ignored unless the current state is CountrySelected, so after a DocumentSelected
        // state a second tap emits nothing.
        val country = (stateSubject.value as? RestrictedDocumentSelectionState.CountrySelected)?.countryCode ?: return
        stateSubject.onNext(RestrictedDocumentSelectionState.DocumentSelected(country, documentType, genericDocTitle, genericDocPages))
    }

    private companion object {
        const val KEY_COUNTRY = "country_code"
        const val SCREEN_NAME = "restricted_document_selection"
    }
}
