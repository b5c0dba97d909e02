/*
 * Converts between dimension strings and Dimension values. parse maps "content", "parent", a
 * percent string or a whole number to a Dimension, and format turns one back into text.
 */
package app.form2

import app.ui.SdkUtils

class Dimension(val type: DimensionUnit, val amount: Float = 0f) {

    fun format(): String {
        return when (type) {
            // DP amounts are truncated to an Int, so 12.7 formats as "12".
            DimensionUnit.DP -> amount.toInt().toString()
            // Float text keeps a decimal, so parsing "50%" and formatting the result gives
            // "50.0%".
            DimensionUnit.PERCENT -> "$amount%"
            DimensionUnit.PARENT -> "parent"
            DimensionUnit.CONTENT -> "content"
        }
    }

    companion object {

        @JvmStatic
        fun parse(value: String): Dimension? {
            if (value == "content") {
                return Dimension(type = DimensionUnit.CONTENT)
            }

            if (value == "parent") {
                return Dimension(type = DimensionUnit.PARENT)
            }

            // A "%" anywhere marks a percentage, and every "%" is stripped before parsing.
            if (value.contains("%")) {
                val parsedValue = SdkUtils.parseFloatOrNull(value.replace("%", ""))
                if (parsedValue != null) {
                    return Dimension(type = DimensionUnit.PERCENT, amount = parsedValue)
                }

            } else {
                val parsedValue = SdkUtils.parseIntOrDefault(value)
                // A result of -1 is rejected, so a DP Dimension with amount -1 is never returned.
                if (parsedValue != -1) {
                    return Dimension(type = DimensionUnit.DP, amount = parsedValue.toFloat())
                }
            }

            return null
        }
    }
}
