/*
 * Parcelable descriptions of the flow's screens, which the navigator uses to create each fragment.
 * Each screen writes its fields by hand, and its CREATOR reads them back in the same order, so the
 * two sides must change together.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.ActiveVideoCaptureFragment
import com.ixsafen.android.sdk.capture.internal.navigation.Screen

internal data class AvcCaptureScreen(val shouldUseMlKit: Boolean) : Screen {
    override fun createFragment(): Fragment = ActiveVideoCaptureFragment.createInstance(shouldUseMlKit)
    override fun describeContents() = 0
    /**
     * The boolean is written as int 1 or 0, and createFromParcel treats only 1 as true.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(if (shouldUseMlKit) 1 else 0)

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable lookup
        // expects it.
        @JvmField
        val CREATOR = object : Parcelable.Creator<AvcCaptureScreen> {
            override fun createFromParcel(parcel: Parcel) = AvcCaptureScreen(parcel.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<AvcCaptureScreen>(size)
        }
    }
}

internal data class AvcConfirmationScreen(val videoFilePath: String) : Screen {
    override fun createFragment(): Fragment = AvcConfirmationFragment.createInstance(videoFilePath)
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(videoFilePath)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AvcConfirmationScreen> {
            // A null string read back becomes an empty path.
            override fun createFromParcel(parcel: Parcel) = AvcConfirmationScreen(parcel.readString().orEmpty())
            override fun newArray(size: Int) = arrayOfNulls<AvcConfirmationScreen>(size)
        }
    }
}

/**
 * A singleton. It writes one int, and createFromParcel reads and ignores that int so reads stay
 * aligned, then always returns the same object.
 */
internal object AvcNoFaceDetectedScreen : Screen {
    override fun createFragment(): Fragment = AvcNoFaceDetectedFragment()
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(1)

    @JvmField
    val CREATOR = object : Parcelable.Creator<AvcNoFaceDetectedScreen> {
        override fun createFromParcel(parcel: Parcel): AvcNoFaceDetectedScreen {
            parcel.readInt()
            return AvcNoFaceDetectedScreen
        }
        override fun newArray(size: Int) = arrayOfNulls<AvcNoFaceDetectedScreen>(size)
    }
}
