/*
 * Runs the provider once at construction and again on each reset; setValue stores any value
 * through an unchecked cast.
 */
package provider

open class LazyValue<out T>(private val originalDataProvider: () -> T): app.memory.LazyValue<T> {

    private var value: T? = originalDataProvider()

    override fun reset() {
        setValue(originalDataProvider())
    }

    override fun getValue() = value

    override fun setValue(value: Any?) {
        this.value = value as T
    }
}
