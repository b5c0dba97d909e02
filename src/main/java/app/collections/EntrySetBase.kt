/*
 * Routes contains and remove through containsEntry and removeEntry, so subclasses define
 * membership in hasEntry. Both entry points are final, so that routing cannot be bypassed.
 */
package app.collections

/** Extends [Map.Entry] set related `contains` and `remove` for entry sets. */
internal abstract class EntrySetBase<K, V> : AbstractMutableSet<Map.Entry<K, V>>() {

    final override fun contains(element: Map.Entry<K, V>): Boolean {
        return containsEntry(element)
    }

    final override fun remove(element: Map.Entry<K, V>): Boolean {
        return removeEntry(element)
    }

    fun containsEntry(element: Map.Entry<K, V>): Boolean {
        return hasEntry(element)
    }

    open fun removeEntry(entry: Map.Entry<K, V>): Boolean {
        // By default, removal uses AbstractMutableSet's iterator-based remove.
        return super.remove(entry)
    }

    abstract fun hasEntry(element: Map.Entry<K, V>): Boolean
}
