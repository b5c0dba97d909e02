/*
 * Ends the SDK activity with a result the caller can read: captures with RESULT_OK, an exit code
 * with RESULT_CANCELED, or an exception with RESULT_ERROR, each under its own extra key.
 */
package com.ixsafen.android.sdk.capture.ui

import android.app.Activity
import android.content.Intent
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.upload.Captures

internal object IxsafenFlowResult {
    const val KEY_CAPTURES = "ixsafen_captures"
    const val KEY_EXIT_CODE = "ixsafen_exit_code"
    const val KEY_EXCEPTION = "ixsafen_exception"
    /**
     * The first code free for app use, so it cannot clash with OK or CANCELED.
     */
    const val RESULT_ERROR = Activity.RESULT_FIRST_USER

    fun finishWithCaptures(activity: Activity, captures: Captures) =
        finish(activity, Activity.RESULT_OK, Intent().putExtra(KEY_CAPTURES, captures))

    fun finishWithExit(activity: Activity, exitCode: ExitCode) =
        finish(activity, Activity.RESULT_CANCELED, Intent().putExtra(KEY_EXIT_CODE, exitCode))

    fun finishWithError(activity: Activity, exception: IxsafenException) =
        finish(activity, RESULT_ERROR, Intent().putExtra(KEY_EXCEPTION, exception))

    private fun finish(activity: Activity, resultCode: Int, data: Intent) {
        // The result is set before finish so that it reaches the caller.
        activity.setResult(resultCode, data)
        activity.finish()
    }
}
