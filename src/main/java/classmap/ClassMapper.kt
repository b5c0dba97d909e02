/*
 * Converts between Kotlin KClass and Java Class by reading the jClass of a
 * ClassBasedDeclarationContainer. toJavaObjectClass also swaps primitives for boxed types,
 * toJavaClass keeps them as they are, and toKClassRef goes back to KClass.
 */
package classmap

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Primitive classes are mapped to their boxed wrapper types
fun <T : Any> KClass<T>.toJavaObjectClass(): Class<T> {
    // Throws ClassCastException if the receiver is not a ClassBasedDeclarationContainer.
    var c = (this as ClassBasedDeclarationContainer).jClass
    if (c.isPrimitive) {
        // For example, a receiver whose jClass is primitive int comes back as java.lang.Integer,
        // and void comes back as java.lang.Void. Any other primitive name is left unchanged.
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

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toJavaClass(): Class<T> = (this as ClassBasedDeclarationContainer).jClass as Class<T>

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.toKClassRef(): KClass<T> = this.kotlin
