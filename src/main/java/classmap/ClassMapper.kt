package classmap

import kotlin.jvm.internal.h_2
import kotlin.jvm.internal.i0_2
import typecast.KClassRef

// Primitive classes are mapped to their boxed wrapper types
fun <T : Any> KClassRef<T>.toJavaObjectClass(): Class<T> {
    // Throws ClassCastException if the receiver is not an h_2.
    var c = (this as h_2).g()
    // Non-primitive classes are returned unchanged, and an unmatched primitive name also falls
    // through to itself.
    if (c.isPrimitive) {
        c = when (c.name) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "void" -> Void::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> c
        }
    }

    @Suppress("UNCHECKED_CAST")
    return c as Class<T>
}

/**
 * Unlike toJavaObjectClass, a primitive class is returned without boxing.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> KClassRef<T>.toJavaClass(): Class<T> = (this as h_2).g() as Class<T>

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.toKClassRef(): KClassRef<T> = i0_2.b(this) as KClassRef<T>
