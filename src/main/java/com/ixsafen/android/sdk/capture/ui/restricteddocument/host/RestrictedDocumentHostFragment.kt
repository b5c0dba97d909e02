/*
 * Hosts a restricted-document selection screen as a child fragment and passes each new document
 * selection on to the hosting activity. onAttach builds the dependency component from the SDK
 * token in the arguments and injects the fragment. onCreate then uses the injected factory to get
 * a view model backed by saved state. The view subscribes to that view model's state from
 * onViewCreated until onDestroyView, so selections reach the activity only while a view exists.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionFragment
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState
import com.ixsafen.android.sdk.capture.ui.restricteddocument.di.RestrictedDocumentSelectionHostComponent
import com.ixsafen.android.sdk.capture.ui.restricteddocument.di.RestrictedDocumentSelectionHostComponentFactory
import io.reactivex.rxjava3.disposables.Disposable

internal class RestrictedDocumentHostFragment : Fragment() {
    /**
     * onCreate reads this, so it must hold a value before onCreate runs; reading an unassigned
     * lateinit throws.
     */
    lateinit var factory: RestrictedDocumentHostViewModel.Factory
    lateinit var component: RestrictedDocumentSelectionHostComponent
        private set
    lateinit var viewModel: RestrictedDocumentHostViewModel
        private set
    private var disposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // requireArguments throws when the fragment was built without arguments, so instances are
        // meant to come from createInstance; a null token is passed on as it is.
        component = RestrictedDocumentSelectionHostComponentFactory(context.applicationContext, requireArguments().getString(KEY_SDK_TOKEN)).create()
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider keeps the view model across configuration changes, so create runs only when
        // none is stored yet; the arguments bundle seeds the SavedStateHandle's defaults.
        viewModel = ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, arguments) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T = factory.create(handle) as T
        }).get(RestrictedDocumentHostViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.restrictedDocumentHostContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null bundle means a first creation. After recreation the child fragment manager
        // restores the selection fragment itself, and replacing it again would throw away its
        // restored state.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.restrictedDocumentHostContainer, RestrictedDocumentSelectionFragment()).commit()
        }
        // The current state is replayed on each subscription; only selections made from now on
        // are handed to the activity, so a recreated view doesn't repeat an earlier one.
        disposable = viewModel.state.skip(1).subscribe { state ->
            if (state is RestrictedDocumentSelectionState.DocumentSelected) (activity as? Listener)?.onDocumentSelected(state)
        }
    }

    override fun onDestroyView() {
        // Disposing here stops forwarding once the view is gone; the next onViewCreated subscribes
        // again.
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * The activity gets selections only if it implements this; otherwise the as? cast yields null
     * and the selection is dropped.
     */
    interface Listener {
        fun onDocumentSelected(selection: RestrictedDocumentSelectionState.DocumentSelected)
    }

    companion object {
        private const val KEY_SDK_TOKEN = "sdk_token"

        fun createInstance(sdkToken: String?) = RestrictedDocumentHostFragment().apply { arguments = Bundle().apply { putString(KEY_SDK_TOKEN, sdkToken) } }
    }
}
