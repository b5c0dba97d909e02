/*
 * A List of an enum's constants, typed by the enum.
 */
package enums

interface EnumEntries<E : Enum<E>> : List<E>
