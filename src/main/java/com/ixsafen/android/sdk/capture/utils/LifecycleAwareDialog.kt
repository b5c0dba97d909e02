/*
 * Shows at most one non-cancelable alert dialog for a fragment and closes it when the fragment is
 * destroyed, so no dialog outlives its host.
 */
package com.ixsafen.android.sdk.capture.utils

import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class LifecycleAwareDialog(private val fragment: Fragment) {
    private var dialog: AlertDialog? = null

    init {
        // Registered at construction, so the dialog is closed on ON_DESTROY without the caller
        // having to remember it.
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss()
        })
    }

    fun show(
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        @StringRes positiveButtonTextRes: Int,
        positiveButtonAction: (DialogInterface) -> Unit,
    ) {
        // Closing any earlier dialog first keeps only one on screen; requireContext throws if the
        // fragment is not attached.
        dismiss()
        dialog = AlertDialog.Builder(fragment.requireContext())
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setCancelable(false)
            .setPositiveButton(positiveButtonTextRes) { d, _ -> positiveButtonAction(d) }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
