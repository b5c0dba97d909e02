/*
 * Wraps a CountryCode so it can be passed as a Parcelable and exposes that code's display name.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import android.os.Parcel
import android.os.Parcelable
import com.ixsafen.android.sdk.capture.utils.CountryCode

/**
 * The constructor is private, so instances come only from from or from CREATOR.
 */
internal class DisplayCountry private constructor(
    val countryCode: CountryCode,
) : Parcelable {

    val displayName: String get() = countryCode.displayName

    companion object {
        internal fun from(countryCode: CountryCode) = DisplayCountry(countryCode)

        @JvmField
        val CREATOR = object : Parcelable.Creator<DisplayCountry> {
            // Reads back the enum name that writeToParcel wrote and resolves it with valueOf. A
            // null or unknown name throws, so the two methods must keep the same single-string
            // format.
            override fun createFromParcel(parcel: Parcel): DisplayCountry {
                return DisplayCountry(
                    CountryCode.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<DisplayCountry?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(countryCode.name)
    }
}
