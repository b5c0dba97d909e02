/*
 * Packs a text size into one Long and unpacks its unit type and float value, for example to print
 * them.
 */
package unit

// Bits 32..39 hold the unit type, the low 32 bits hold the value as float bits.
@JvmInline
value class TextUnit internal constructor(internal val packedValue: Long) {
    val typeBits: Long get() = packedValue and 0xFF00000000L

    /**
     * Shifting the type bits down gives 0, 1 or 2, the positions of unspecified, Sp and Em in
     * unitTypes.
     */
    val type: TextUnitType
        get() = unitTypes[(typeBits ushr 32).toInt()]

    val value: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    override fun toString(): String {
        return when (type) {
            TextUnitType.Sp -> "$value.sp"
            TextUnitType.Em -> "$value.em"
            TextUnitType.unspecified -> "Unspecified"
            else -> "Invalid"
        }
    }

    companion object {
        /**
         * The unspecified value has type 0 and a NaN value.
         */
        val unspecified: TextUnit = pack(0L, Float.NaN)

        private val unitTypes = arrayOf(
            TextUnitType.unspecified,
            TextUnitType.Sp,
            TextUnitType.Em
        )
    }
}

/**
 * unitType must already sit in bits 32..39. Masking the float bits keeps a negative value's sign
 * extension from overwriting the type.
 */
internal fun pack(unitType: Long, v: Float): TextUnit =
    TextUnit(unitType or (v.toRawBits().toLong() and 0xFFFFFFFFL))
