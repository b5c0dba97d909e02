/*
 * Alias so this package can name app.format.FormatFunction directly.
 */
package localization

typealias FormatFunction = app.format.FormatFunction
