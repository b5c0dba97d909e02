package unit

// x is stored in the upper 32 bits, y in the lower 32 bits, both as float bits.
@JvmInline
value class Offset internal constructor(internal val packedValue: Long) {

    val x: Float
        get() {
            // toInt keeps only the low 32 bits, so the sign bits shifted in by shr are dropped.
            return Float.fromBits((packedValue shr 32).toInt())
        }

    val y: Float
        get() {
            return Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())
        }

    companion object {
        val zero = Offset(0f, 0f)
    }
}

fun Offset(x: Float, y: Float): Offset =
    Offset((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL))
