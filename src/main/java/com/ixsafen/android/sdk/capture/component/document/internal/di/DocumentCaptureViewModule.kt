/*
 * Applies the same Play services switch to the MRZ detector, resolving only the chosen Lazy,
 * through isGooglePlayServicesAvailable from the sibling module.
 */
package com.ixsafen.android.sdk.capture.component.document.internal.di

import android.content.Context
import com.ixsafen.android.sdk.capture.detector.mrz.MRZDetector
import dagger.Lazy

internal class DocumentCaptureViewModule {
    companion object {
        fun provideMRZDetector(context: Context, google: Lazy<MRZDetector>, empty: Lazy<MRZDetector>): MRZDetector =
            if (isGooglePlayServicesAvailable(context)) google.get() else empty.get()
    }
}
