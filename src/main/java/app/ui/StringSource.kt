/*
 * Exposes one read-only String property, whose value each implementer supplies.
 */
package app.ui

interface StringSource {
    val string: String
}
