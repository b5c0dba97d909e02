/*
 * Lists the four units a dimension value can take.
 */
package app.form2

enum class DimensionUnit { DP, PERCENT, PARENT, CONTENT }
