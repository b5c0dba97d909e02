@file:JvmName("PharmacyAddressFormatter")
package app.ui

import android.text.TextUtils
import com.gardafen.members.sdk.data.Pharmacy

internal fun Pharmacy.format(useStateName: Boolean): String {
    // Falls back to the state code when the state name is not wanted or is null or empty.
    val state = if (useStateName && !TextUtils.isEmpty(stateName)) stateName else state

    return "$addressLine1 \n$city, $state $zip"
}

/** The pharmacy as lines: name, street (with its second line), "city, state zip", phone; empty parts are left out. */
fun format(name: String?, addressLine1: String?, addressLine2: String?, city: String?, state: String?, zip: String?, phone: String?): String =
    listOf(name, listOf(addressLine1, addressLine2).filter { !it.isNullOrEmpty() }.joinToString(" "),
        "${city.orEmpty()}, ${state.orEmpty()} ${zip.orEmpty()}".trim(), phone)
        .filter { !it.isNullOrEmpty() }.joinToString("\n")
