/*
 * A stateless NfcScreen that opens the document-not-supported fragment; it parcels as one int, and
 * CREATOR returns this same object, so unparceling never yields a second instance.
 */
package com.ixsafen.android.sdk.capture.ui.nfc

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment

internal object DocumentNotNfcCompatibleScreen : NfcScreen {

    override fun createFragment(): Fragment =
        NfcDocumentNotSupportedFragment.createInstance()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // CREATOR reads this int back and discards it, so the write and the read must stay paired.
        out.writeInt(1)
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<DocumentNotNfcCompatibleScreen> {
        override fun createFromParcel(parcel: Parcel): DocumentNotNfcCompatibleScreen {
            // Consumes the int written by writeToParcel so the parcel position stays in step.
            parcel.readInt()
            return DocumentNotNfcCompatibleScreen
        }

        override fun newArray(size: Int): Array<DocumentNotNfcCompatibleScreen?> = arrayOfNulls(size)
    }
}
