@file:JvmName("PharmacyAddressFormatter")
package app.ui

import android.text.TextUtils
import com.gardafen.members.sdk.data.Pharmacy

internal fun Pharmacy.format(useStateName: Boolean): String {
    // Falls back to the state code when the state name is not wanted or is null or empty.
    val state = if (useStateName && !TextUtils.isEmpty(stateName)) stateName else state

    return "$addressLine1 \n$city, $state $zip"
}
