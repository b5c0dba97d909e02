/*
 * A two-level injection contract: the host hands out a factory, and each component that factory
 * creates is fixed to one shouldUseMlKit choice and injects an ActiveVideoCaptureFragment.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.ActiveVideoCaptureFragment

internal interface AVCComponent {
    fun activeVideoCaptureFragmentComponentFactory(): ActiveVideoCaptureFragmentComponent.Factory
}

internal interface ActiveVideoCaptureFragmentComponent {
    fun inject(fragment: ActiveVideoCaptureFragment)

    interface Factory {
        fun create(shouldUseMlKit: Boolean): ActiveVideoCaptureFragmentComponent
    }
}
