/*
 * A stateless NfcScreen that opens NfcCanMaxAttemptsFragment; it parcels as one int, and CREATOR
 * returns this same object, so unparceling never yields a second instance.
 */
package com.ixsafen.android.sdk.capture.ui.nfc

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment

internal object NfcCanMaxAttemptsReachedScreen : NfcScreen {

    override fun createFragment(): Fragment =
        NfcCanMaxAttemptsFragment.createInstance()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // CREATOR reads this int back and discards it, so the two must stay paired.
        out.writeInt(1)
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<NfcCanMaxAttemptsReachedScreen> {
        override fun createFromParcel(parcel: Parcel): NfcCanMaxAttemptsReachedScreen {
            // Consumes the int written by writeToParcel so the parcel position stays in step.
            parcel.readInt()
            return NfcCanMaxAttemptsReachedScreen
        }

        override fun newArray(size: Int): Array<NfcCanMaxAttemptsReachedScreen?> = arrayOfNulls(size)
    }
}
