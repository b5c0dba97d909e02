/*
 * A holder whose value can be set, read back or reset.
 */
package app.memory

interface LazyValue<out T> {
    fun getValue(): T?

    fun setValue(value: Any?)

    fun reset()
}
