/*
 * A ViewModel that keeps its SavedStateHandle. PoaHostViewModel_Factory builds one directly from a
 * handle, and Factory declares the same creation.
 */
package com.ixsafen.android.sdk.capture.ui.proofOfAddress.host

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class PoaHostViewModel(val savedStateHandle: SavedStateHandle) : ViewModel() {
    interface Factory {
        fun create(handle: SavedStateHandle): PoaHostViewModel
    }
}

class PoaHostViewModel_Factory {
    fun get(handle: SavedStateHandle) = PoaHostViewModel(handle)
}
