/*
 * Converts loosely typed JSON values. Because T is reified, the casts check the real type. A JSON
 * text that fails to parse, or a result of the wrong type, gives null.
 */
package app.json

import org.json.JSONTokener

/** This value as [T]; a String holding JSON is parsed first, anything else becomes its text when [T] is String. */
inline fun <reified T> Any?.tryParseJSONProperty(): T? = when {
    this is T -> this
    this is String -> runCatching { JSONTokener(this).nextValue() }.getOrNull() as? T
    this != null && T::class == String::class -> toString() as T
    else -> null
}
