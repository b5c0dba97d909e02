/*
 * Immutable, Serializable settings for the capture flow, built through Builder so they can travel
 * in an Intent under KEY_CONFIG.
 */
package com.ixsafen.android.sdk.capture

import android.content.Context
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import java.io.Serializable

class IxsafenConfig private constructor(val sdkToken: String?, val flowSteps: List<FlowStep>) : Serializable {

    class Builder internal constructor(context: Context) {
        private var sdkToken: String? = null
        /**
         * By default the flow uses every FlowStep in declaration order.
         */
        private var flowSteps: List<FlowStep> = FlowStep.entries.toList()

        fun withSDKToken(token: String) = apply { sdkToken = token }

        /**
         * Copies the array, so later edits to it leave the config unchanged.
         */
        fun withCustomFlow(steps: Array<FlowStep>) = apply { flowSteps = steps.toList() }

        fun build() = IxsafenConfig(sdkToken, flowSteps)
    }

    companion object {
        const val KEY_CONFIG = "ixsafen_config"

        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }
}
