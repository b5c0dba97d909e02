package app.collections

/** Creates an array of nulls with the given capacity. */
@Suppress("UNCHECKED_CAST")
internal fun <T> newArray(capacity: Int): Array<T?> {
    // A negative capacity fails here with a clear message instead of inside array creation.
    require(capacity >= 0) { "capacity must be non-negative." }
    // An Any? array is cast to Array<T?>; elements are all null until set.
    return arrayOfNulls<Any?>(capacity) as Array<T?>
}

/** Makes a "copy" of an array. */
internal fun <T> Array<T>.copyArray(newSize: Int): Array<T?> {
    // Pads with nulls when growing and truncates when shrinking.
    return copyOf(newSize)
}

/** Clears an array element, making it available for garbage collection. */
internal fun <T> Array<T?>.clearElement(index: Int) {
    this[index] = null
}

/** Clears an array range, making elements available for garbage collection. */
internal fun <T> Array<T?>.clearRange(fromIndex: Int, toIndex: Int) {
    // The end index is exclusive.
    for (i in fromIndex until toIndex) {
        clearElement(i)
    }
}
