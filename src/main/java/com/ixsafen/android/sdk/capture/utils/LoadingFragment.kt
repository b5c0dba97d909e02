/*
 * An empty fragment whose companion holds the LOADING and UPLOADING dialog modes.
 */
package com.ixsafen.android.sdk.capture.utils

import androidx.fragment.app.Fragment

class LoadingFragment : Fragment() {
    companion object {
        enum class DialogMode { LOADING, UPLOADING }
    }
}
