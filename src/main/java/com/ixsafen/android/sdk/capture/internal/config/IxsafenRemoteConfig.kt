/*
 * Holds remotely fetched settings. update replaces only motionCapture, so documentCapture keeps
 * its value until it is assigned directly.
 */
package com.ixsafen.android.sdk.capture.internal.config

import com.ixsafen.api.client.data.SdkConfiguration

open class IxsafenRemoteConfig {
    data class DocumentCapture(val isRemoteDocumentListEnabled: Boolean = false)

    open var documentCapture: DocumentCapture = DocumentCapture()
    open var motionCapture: SdkConfiguration.MotionCapture = SdkConfiguration.MotionCapture()

    fun update(configuration: SdkConfiguration) {
        motionCapture = configuration.motionCapture
    }

    companion object {
        /**
         * A single process-wide instance, written by the splash activity and passed to the
         * document data source wiring.
         */
        val shared = IxsafenRemoteConfig()
    }
}
