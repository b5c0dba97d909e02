package enums

/**
 * Returns a new [EnumEntries] instance from an [entries] enum array.
 */
public fun <E : Enum<E>> enumEntries(
  entries: Array<E>,
): EnumEntries<E> {
  // Wraps the array without copying it.
  return EnumEntriesList(entries)
}
