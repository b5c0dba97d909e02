/*
 * A ViewModel that keeps the loading fragment's dialog mode; the factory class and the interface
 * both build it from a mode.
 */
package com.ixsafen.android.sdk.capture.ui.widget

import androidx.lifecycle.ViewModel
import com.ixsafen.android.sdk.capture.utils.LoadingFragment

class LoadingFragmentViewModel(val dialogMode: LoadingFragment.Companion.DialogMode) : ViewModel() {
    interface Factory {
        fun create(dialogMode: LoadingFragment.Companion.DialogMode): LoadingFragmentViewModel
    }
}

class LoadingFragmentViewModel_Factory {
    fun get(dialogMode: LoadingFragment.Companion.DialogMode) = LoadingFragmentViewModel(dialogMode)
}
