/*
 * Returns the value unchanged if it is an instance of the class; otherwise, including for null, it
 * throws ClassCastException.
 */
package typecast

import kotlin.reflect.KClass

fun KClass<*>.cast(value: Any?) : Any {
    if (!isInstance(value))
        throw ClassCastException("Value cannot be cast to ${qualifiedName}")
    @Suppress("UNCHECKED_CAST")
    return value as Any
}
