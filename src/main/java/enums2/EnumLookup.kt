package enums2

import kotlin.reflect.KClass
import app.ui.StringSource

/**
 * This interface serves as contract for performing lookups from String to Enum.
 */
interface EnumLookup<T : Enum<T>> {
    val enumClass: KClass<T>
    val ignoreCase: Boolean

    /**
     * Performs lookup from string to enum, while returning null in case no matching is found.
     */
    fun fromStringOrNull(string: String): T? {
        // enumConstants is null when enumClass is not an enum, which gives null. Every constant
        // must implement StringSource or the cast throws. When strings collide, the first declared
        // constant wins.
        @Suppress("UNCHECKED_CAST")
        return (enumClass.java.enumConstants as Array<T>?)?.firstOrNull { c ->
            (c as StringSource).string.equals(string, ignoreCase = ignoreCase)
        }
    }

    /**
     * Performs lookup from string to enum, while throwing try-catch ready [IllegalStateException] in case no matching is found.
     */
    fun fromString(string: String): T = fromStringOrNull(string)?: error("No Enum with string = [$string] is found!")

    /**
     * Performs lookup from string to enum, while returning provided [fallback] in case no matching is found.
     */
    fun fromStringOrElse(string: String, fallback: T): T = fromStringOrNull(string)?: fallback

    /**
     * Performs lookup from string to enum, while computing expression [block] in case no matching is found.
     */
    fun fromStringOrElse(string: String, block: (String) -> T): T = fromStringOrNull(string)?: block(string)
}
