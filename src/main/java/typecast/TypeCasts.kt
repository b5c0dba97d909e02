package typecast

/**
 * Returns the value unchanged once it passes the instance check; it never converts.
 */
fun KClassRef.cast(value: Any?) : Any {
    if (!isInstance(value))
        throw ClassCastException("Value cannot be cast to ${name()}")
    @Suppress("UNCHECKED_CAST")
    return value as Any
}
