package app.ui

import android.content.Context
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Screen
import org.json.JSONObject

/** The value under [key] as a [T] (JSON numbers converted), null when missing, JSON null or of another type. */
inline fun <reified T> JSONObject.getOrNull(key: String): T? {
    val value = opt(key)
    if (value == null || value == JSONObject.NULL) return null
    if (value is Number) when (T::class) {
        Long::class -> return value.toLong() as T
        Int::class -> return value.toInt() as T
        Double::class -> return value.toDouble() as T
        Float::class -> return value.toFloat() as T
    }
    return value as? T
}

/** The screen data value under [key] as a [T], or null. */
inline fun <reified T> Screen.getAsNullable(key: String): T? = SdkUtils.getScreenDataValue(this, key) as? T

fun JSONObject.getNonNullString(key: String): String? = if (isNull(key)) null else optString(key)

fun JSONObject.parseAction(): Action? = ScreenParser.parseAction(this)

/** The id of the app resource with this name: a drawable, else a colour; 0 when there is none. */
fun Context.getResourceId(name: String): Int =
    resources.getIdentifier(name, "drawable", packageName).takeIf { it != 0 } ?: resources.getIdentifier(name, "color", packageName)

/** Features behind this flag are always on in this build. */
fun alwaysEnabled(): Boolean = true
