/*
 * Lists the documents for the selected country in a RecyclerView. It depends on its parent
 * RestrictedDocumentHostFragment for injection and for the shared host view model, whose
 * CountrySelected states refill the list and which receives each tap.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsafen.android.sdk.capture.ui.restricteddocument.host.RestrictedDocumentHostFragment
import io.reactivex.rxjava3.disposables.Disposable
import javax.inject.Provider

internal class RestrictedDocumentSelectionFragment : Fragment() {
    lateinit var viewModelProvider: Provider<RestrictedDocumentSelectionViewModel>
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent must be the host fragment, or this cast throws.
        val host = parentFragment as RestrictedDocumentHostFragment
        // Injection must come before viewModelProvider is used, and the host builds its component
        // in onAttach.
        host.component.inject(this)
        val viewModel = viewModelProvider.get()
        val adapter = DocumentAdapter({ type, title, pages -> host.viewModel.onDocumentSelected(type, title, pages) })
        (view as RecyclerView).adapter = adapter
        // The host state replays its current value, so the list fills as soon as this subscribes;
        // other states leave the list unchanged.
        disposable = host.viewModel.state.subscribe { state ->
            if (state is RestrictedDocumentSelectionState.CountrySelected) {
                adapter.submitList(viewModel.getFullListOfDocumentsToDisplay(state.countryCode))
            }
        }
        // Called after subscribing, this ends the load timing that the host view model started.
        host.viewModel.onScreenShown()
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }
}
