/*
 * Puts a location's latitude and longitude into the request's params map under fixed keys.
 */
package app.fields

import android.location.Location
import com.gardafen.members.sdk.api.RequestParams

fun RequestParams.addLocationParams(location: Location) {
    params["latitude"] = location.latitude
    params["longitude"] = location.longitude
}
