/*
 * getString and invoke both forward to format; getString passes no parameters.
 */
package app.format

/** Localizes a string and fills in its parameters. */
fun interface FormatFunction {
    fun format(format: String, vararg params: Any?): String

    fun getString(format: String): String = format(format)

    operator fun invoke(format: String, vararg params: Any?): String = format(format, *params)
}
