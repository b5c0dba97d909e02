package unit

// The unit type occupies bits 32..39, the same place it has in TextUnit's packed value.
@JvmInline
value class TextUnitType internal constructor(internal val packedValue: Long) {
    override fun toString(): String {
        return when (this) {
            unspecified -> "Unspecified"
            Sp -> "Sp"
            Em -> "Em"
            else -> "Invalid"
        }
    }

    companion object {
        val unspecified = TextUnitType(0L)
        /**
         * Sp is 1 and Em is 2 in bits 32..39, i.e. 1 shl 32 and 2 shl 32.
         */
        val Sp = TextUnitType(0x100000000L)
        val Em = TextUnitType(0x200000000L)
    }
}
