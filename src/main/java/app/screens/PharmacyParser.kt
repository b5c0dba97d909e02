/*
 * Turns one pharmacy JSON object into a Pharmacy record. It keeps the source object in rawData and
 * copies each field with optString, which yields an empty string for a missing key. Latitude and
 * longitude arrive as strings and are parsed to doubles, and a one-line address built from the
 * parsed parts is passed to appendSafely.
 */
package app.screens

import app.fields.appendSafely
import app.json.JsonConverter
import com.gardafen.members.sdk.data.Pharmacy
import org.json.JSONObject

internal object PharmacyParser : JsonConverter<Pharmacy> {
    override fun fromJson(rawData: JSONObject): Pharmacy {
        val pharmacy = Pharmacy()
        pharmacy.rawData = rawData
        pharmacy.storeName = rawData.optString("StoreName")
        pharmacy.addressLine1 = rawData.optString("Address|AddressLine1")
        pharmacy.addressLine2 = rawData.optString("Address|AddressLine2")
        pharmacy.state = rawData.optString("Address|State")
        pharmacy.zip = rawData.optString("Address|ZipCode")
        pharmacy.primaryPhone = rawData.optString("PrimaryPhone")
        pharmacy.pharmacy_id = rawData.optString("id")
        pharmacy.erxVendorId = rawData.optString("erx_vendor_id")
        pharmacy.erxVendorCode = rawData.optString("erx_vendor_code")
        pharmacy.distance = rawData.optString("distance")
        pharmacy.city = rawData.optString("Address|City")
        pharmacy.isBranded = rawData.optString("isBranded")
        val latitudeStr = rawData.optString("Address|Latitude")
        val latitude = latitudeStr.toDoubleOrNull() ?: pharmacy.lat
        pharmacy.lat = latitude
        val longitudeStr = rawData.optString("Address|Longitude")
        val longitude = longitudeStr.toDoubleOrNull() ?: pharmacy.lng
        pharmacy.lng = longitude
        // Builds the address only if some part is present, so an empty record does not get a bare
        // ", " string. For "1 Main St", "Springfield", "IL", "62701" it yields "1 Main
        // St, Springfield, IL 62701".
        if (pharmacy.addressLine1.isNotEmpty() || pharmacy.city.isNotEmpty() ||
            pharmacy.state.isNotEmpty() || pharmacy.zip.isNotEmpty()) {
            // The comma after addressLine1 is written only when both it and city are present, but
            // the one after city is always written: an empty addressLine1 with "Springfield",
            // "IL", "62701" gives "Springfield, IL 62701".
            val addressString = "${pharmacy.addressLine1}${if (pharmacy.addressLine1.isNotEmpty() && pharmacy.city.isNotEmpty()) ", " else ""}${pharmacy.city}, ${pharmacy.state} ${pharmacy.zip}"
            appendSafely(pharmacy.addressString, addressString)
        }
        return pharmacy
    }
}
