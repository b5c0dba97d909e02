package enums2

import kotlin.reflect.KClass

/**
 * This class serves as means for lookup from String to Enum.
 *
 * [enumClass] - The KClass representing the enum.
 * [ignoreCase] - Should the [EnumAdapter] perform ignoring the letter case of provided string during lookup or not.
 */
abstract class EnumAdapter<T : Enum<T>>(
    override val enumClass: KClass<T>,
    override val ignoreCase: Boolean = false
) : EnumLookup<T> {

    /**
     * This only delegates to the interface default. Because ignoreCase defaults to false, lookups
     * are case-sensitive unless a subclass passes true.
     */
    override fun fromStringOrNull(string: String): T? {
        return super.fromStringOrNull(string)
    }
}
