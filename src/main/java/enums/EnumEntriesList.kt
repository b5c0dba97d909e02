/*
 * Wraps an enum array as a read-only list and finds a constant by using its ordinal as the index,
 * so contains and the index searches check one slot instead of scanning, which gives correct
 * answers only when the array is in ordinal order.
 */
package enums

import java.io.Serializable

internal class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntries<E>, Serializable {
  override val size: Int get() = entries.size

  override fun get(index: Int): E {
    if (index < 0 || index >= entries.size) {
      throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
    }
    return entries[index]
  }

  override fun contains(element: E): Boolean = containsEntry(element)

  override fun indexOf(element: E): Int = indexOfEntry(element)

  override fun lastIndexOf(element: E): Int = lastIndexOfEntry(element)

  /**
   * An ordinal past the array's end yields null, so the result is false.
   */
  private fun containsEntry(element: E): Boolean = entries.getOrNull(element.ordinal) === element

  private fun indexOfEntry(element: E): Int {
    val ordinal = element.ordinal
    return if (entries.getOrNull(ordinal) === element) ordinal else -1
  }

  /**
   * Only one slot is ever checked, so the last index always equals the first.
   */
  private fun lastIndexOfEntry(element: E): Int = indexOf(element)
}
