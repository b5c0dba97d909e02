/*
 * Shows the screen for a document that cannot be read over NFC, with one button to leave the flow
 * and one to restart document capture. Both buttons act on a view model shared with the parent
 * fragment, and the primary button's label depends on whether only one document is available.
 */
package com.ixsafen.android.sdk.capture.ui.nfc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.internal.util.annotation.InternalIxsafenApi
import com.ixsafen.android.sdk.capture.ui.widget.IxsafenButton

@InternalIxsafenApi
internal class NfcDocumentNotSupportedFragment : Fragment(R.layout.ixsafen_fragment_nfc_document_not_supported) {

    companion object {

        @JvmStatic
        fun createInstance(): NfcDocumentNotSupportedFragment {
            return NfcDocumentNotSupportedFragment()
        }
    }

    /**
     * Scoped to the parent fragment, so this screen acts on the same NfcHostViewModel instance as
     * its host; requireParentFragment throws if this fragment is not nested in another fragment.
     */
    private val nfcViewModel by viewModels<NfcHostViewModel>(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<View>(R.id.btnExit).setOnClickListener { nfcViewModel.exitFlow() }
        view.requireViewById<IxsafenButton>(R.id.btnPrimary).apply {
            setText(primaryButtonText())
            setOnClickListener { nfcViewModel.restartDocumentCapture() }
        }
    }

    /**
     * Returns a string resource id, which setText resolves.
     */
    private fun primaryButtonText(): Int {
        return if (nfcViewModel.isOnlyOneDocAvailable) {
            R.string.ixsafen_nfc_scan_error_document_alt_primary_button
        } else {
            R.string.ixsafen_nfc_scan_error_document_primary_button
        }
    }
}
