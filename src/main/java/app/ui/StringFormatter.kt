/*
 * Wraps StringFormats.localize in a FormatFunction, passing the format and spread params straight
 * through.
 */
package app.ui

import app.fields.StringFormats
import app.strings.FormatFunction

internal object StringFormatter {
    @JvmStatic fun create() = FormatFunction(fun(format: String, params: Array<out Any?>): String {
        return StringFormats.localize(format, *params)
    })
}
