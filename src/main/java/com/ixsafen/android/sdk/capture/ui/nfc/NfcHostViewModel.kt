/*
 * Reports NFC host choices as events. A flag read from saved state, false when absent, says
 * whether only one document is available. That flag decides both the button label and whether the
 * button's click exits the flow or restarts document capture.
 */
package com.ixsafen.android.sdk.capture.ui.nfc

import androidx.annotation.StringRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixsafen.android.sdk.capture.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

internal class NfcHostViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    enum class Event { EXIT_FLOW, RESTART_DOCUMENT_CAPTURE }

    /**
     * A PublishSubject delivers only to current subscribers, so events sent while none is
     * subscribed are lost.
     */
    private val eventSubject = PublishSubject.create<Event>()
    val events: Observable<Event> = eventSubject

    val isOnlyOneDocAvailable: Boolean get() = savedStateHandle.get<Boolean>(KEY_ONLY_ONE_DOC_AVAILABLE) ?: false

    @get:StringRes
    val nfcCanMaxAttemptsButtonText: Int
        get() = if (isOnlyOneDocAvailable) R.string.ixsafen_nfc_scan_error_document_alt_primary_button
        else R.string.ixsafen_nfc_scan_error_document_primary_button

    fun onNfcCanMaxAttemptsButtonClicked() = if (isOnlyOneDocAvailable) exitFlow() else restartDocumentCapture()

    fun exitFlow() = eventSubject.onNext(Event.EXIT_FLOW)

    fun restartDocumentCapture() = eventSubject.onNext(Event.RESTART_DOCUMENT_CAPTURE)

    companion object {
        const val KEY_ONLY_ONE_DOC_AVAILABLE = "only_one_doc_available"
    }
}
