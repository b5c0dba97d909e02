/*
 * Provides the client. Starting the flow launches IxsafenSplashActivity with the config as an
 * extra, and the host's activity result later becomes exactly one listener call. Missing or
 * wrongly typed extras fall back to defaults instead of failing.
 */
package com.ixsafen.android.sdk.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.ui.IxsafenFlowResult
import com.ixsafen.android.sdk.capture.ui.IxsafenSplashActivity
import com.ixsafen.android.sdk.capture.upload.Captures

class IxsafenFactory private constructor(context: Context) {
    val client: Ixsafen = object : Ixsafen {
        override fun startActivityForResult(activity: Activity, requestCode: Int, config: IxsafenConfig) {
            val intent = Intent(activity, IxsafenSplashActivity::class.java).putExtra(IxsafenConfig.KEY_CONFIG, config)
            activity.startActivityForResult(intent, requestCode)
        }

        override fun handleActivityResult(resultCode: Int, data: Intent?, callback: Ixsafen.IxsafenResultListener) {
            when (resultCode) {
                // If the captures extra is missing or of the wrong type, userCompleted gets an
                // empty Captures.
                Activity.RESULT_OK -> callback.userCompleted(data?.getSerializableExtra(IxsafenFlowResult.KEY_CAPTURES) as? Captures ?: Captures())
                // An error without a readable exception gets a generic one, and any other result
                // code, RESULT_CANCELED included, counts as an exit that defaults to
                // USER_LEFT_ACTIVITY.
                IxsafenFlowResult.RESULT_ERROR -> callback.onError(
                    data?.getSerializableExtra(IxsafenFlowResult.KEY_EXCEPTION) as? IxsafenException ?: IxsafenException("Capture flow failed")
                )
                else -> callback.userExited(data?.getSerializableExtra(IxsafenFlowResult.KEY_EXIT_CODE) as? ExitCode ?: ExitCode.USER_LEFT_ACTIVITY)
            }
        }
    }

    /**
     * create uses the application context when one is available and the given context otherwise.
     */
    companion object {
        @JvmStatic
        fun create(context: Context) = IxsafenFactory(context.applicationContext ?: context)
    }
}
