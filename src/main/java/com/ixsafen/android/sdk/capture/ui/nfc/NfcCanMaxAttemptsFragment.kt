/*
 * Fragment for the screen reached when the maximum number of CAN attempts is used up. It inflates
 * its layout through the constructor, then in onViewCreated takes the exit button's label from the
 * NfcHostViewModel owned by the parent fragment and sends clicks back to it. It also implements a
 * tracing interface by storing whatever trace it is handed.
 */
package com.ixsafen.android.sdk.capture.ui.nfc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.internal.util.annotation.InternalIxsafenApi
import com.ixsafen.android.sdk.capture.ui.widget.IxsafenButton

@InternalIxsafenApi
@Instrumented
internal class NfcCanMaxAttemptsFragment : Fragment(R.layout.ixsafen_fragment_nfc_can_max_attempts), TraceFieldInterface {

    @JvmField
    var _nr_trace: Trace? = null

    /**
     * _nr_trace stays null until this is called.
     */
    override fun _nr_setTrace(trace: Trace?) {
        _nr_trace = trace
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Owned by the parent fragment, so this screen shares one view model instance with its host;
     * requireParentFragment throws if this fragment is not nested.
     */
    private val nfcViewModel by viewModels<NfcHostViewModel>(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireViewById throws if the layout lacks btnExit instead of returning null.
        val btnExit = view.requireViewById<IxsafenButton>(R.id.btnExit)
        btnExit.setText(nfcViewModel.nfcCanMaxAttemptsButtonText)
        btnExit.setOnClickListener {
            nfcViewModel.onNfcCanMaxAttemptsButtonClicked()
        }
    }

    companion object {
        @JvmStatic
        fun createInstance() = NfcCanMaxAttemptsFragment()
    }
}
