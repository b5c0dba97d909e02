/*
 * Iterates map entries from a flat buffer holding each key directly before its value.
 */
package persistent.trie

import common.debugAssert

internal class EntryIterator(
    private val parentIterator: MapEntriesIterator
) : PersistentIterator() {

    override fun next(): MutableMap.MutableEntry<Any?, Any?> {
        debugAssert(hasNextKey())

        // The index moves past both slots before the entry is built from them.
        index += 2
        return PersistentEntry(parentIterator, buffer[index - 2], buffer[index - 1])
    }

}
