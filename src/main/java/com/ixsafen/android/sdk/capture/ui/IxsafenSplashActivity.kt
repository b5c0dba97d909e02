/*
 * Runs the SDK flow in one activity. On first creation it fetches the SDK configuration on the io
 * scheduler, stores it in the shared remote config, and hands the outcome to the splash callbacks
 * on the main thread. startSDK then picks the first screen from the configured flow steps,
 * preferring document selection over face capture. A finished document selection either moves on
 * to face capture or returns the chosen document id, and every path ends through
 * IxsafenFlowResult.
 */
package com.ixsafen.android.sdk.capture.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host.AVCHostFragment
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionState
import com.ixsafen.android.sdk.capture.ui.restricteddocument.host.RestrictedDocumentHostFragment
import com.ixsafen.android.sdk.capture.upload.Captures
import com.ixsafen.api.client.IxsafenFetcher
import com.ixsafen.api.client.data.SdkConfiguration
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.serialization.json.Json

class IxsafenSplashActivity : AppCompatActivity(), RestrictedDocumentHostFragment.Listener {
    /**
     * This is null when the intent carries no config or one of another type, and then the flow has
     * no steps.
     */
    private val config by lazy { intent.getSerializableExtra(IxsafenConfig.KEY_CONFIG) as? IxsafenConfig }
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is set up on every creation so that restored fragments find their id; only
        // the fetch is skipped after a restore.
        setContentView(FrameLayout(this).apply { id = R.id.ixsafenFlowContainer })
        if (savedInstanceState != null) return
        val schedulers = SchedulersProvider()
        // The token lambda yields an empty string when the config or its token is null.
        val fetcher = IxsafenFetcher(getString(R.string.ixsafen_api_base_url), { config?.sdkToken.orEmpty() })
        disposable = Single.fromCallable {
            // Unknown fields in the response are ignored instead of failing the decode.
            Json { ignoreUnknownKeys = true }.decodeFromString(SdkConfiguration.serializer(), fetcher.get(SDK_CONFIGURATION_PATH))
        }
            .map { IxsafenRemoteConfig.shared.update(it); true }
            .subscribeOn(schedulers.io)
            .observeOn(schedulers.ui)
            .subscribe({ SplashSuccessCallback(this)(it) }, { SplashErrorCallback(this)(it) })
    }

    override fun onDestroy() {
        // Disposing stops the callbacks from running against a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

    internal fun startSDK() {
        // Without CAPTURE_DOCUMENT or CAPTURE_FACE, the flow ends at once with empty captures.
        val steps = config?.flowSteps.orEmpty()
        when {
            FlowStep.CAPTURE_DOCUMENT in steps -> show(RestrictedDocumentHostFragment.createInstance(config?.sdkToken))
            FlowStep.CAPTURE_FACE in steps -> showFaceCapture()
            else -> IxsafenFlowResult.finishWithCaptures(this, Captures())
        }
    }

    override fun onDocumentSelected(selection: RestrictedDocumentSelectionState.DocumentSelected) {
        // Face capture follows when it is configured; otherwise the single selected document id
        // becomes the result.
        if (FlowStep.CAPTURE_FACE in config?.flowSteps.orEmpty()) showFaceCapture()
        else IxsafenFlowResult.finishWithCaptures(this, Captures(documentIds = listOf(selection.documentType.id)))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        IxsafenFlowResult.finishWithExit(this, ExitCode.USER_LEFT_ACTIVITY)
    }

    private fun showFaceCapture() = show(AVCHostFragment.createInstance(config?.sdkToken, audioEnabled = true, shouldUseMlKit = false))

    private fun show(fragment: Fragment) {
        // Each screen replaces the previous one without a back stack entry, and back presses end
        // the flow through onBackPressed.
        supportFragmentManager.beginTransaction().replace(R.id.ixsafenFlowContainer, fragment).commit()
    }

    private companion object {
        const val SDK_CONFIGURATION_PATH = "sdk/configurations"
    }
}
