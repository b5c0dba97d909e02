/*
 * Copy-based array helpers for trie node buffers, where a key and its value take two adjacent
 * slots and a child node takes one. Each public method hands off to a private routine that builds
 * and returns a new array, leaving src unchanged.
 */
package persistent.trie

/**
 * Array manipulation utilities for the Persistent Trie Map.
 */
internal object PersistentArrayOps {

    fun insertPair(src: Array<Any?>, at: Int, k: Any?, v: Any?): Array<Any?> {
        return insertPairCopy(src, at, k, v)
    }

    fun removePair(src: Array<Any?>, at: Int): Array<Any?> {
        return removePairCopy(src, at)
    }

    fun removeElement(src: Array<Any?>, at: Int): Array<Any?> {
        return removeElementCopy(src, at)
    }

    fun collapsePairToNode(src: Array<Any?>, pairAt: Int, slotAt: Int, node: TrieNode): Array<Any?> {
        return collapsePairToNodeCopy(src, pairAt, slotAt, node)
    }

    fun insertPairAt(src: Array<Any?>, dataMap: Int, nodeMap: Int, k: Any?, v: Any?): Array<Any?> {
        return insertPairAtCopy(src, dataMap, nodeMap, k, v)
    }

    // 5-bit slice of the hash starting at the given shift
    fun indexSegment(hash: Int, shift: Int): Int {
        // Gives 0 to 31. Example: hash 37 gives 5 at shift 0 and 1 at shift 5.
        return (hash shr shift) and 0x1f
    }

    private fun insertPairCopy(src: Array<Any?>, at: Int, k: Any?, v: Any?): Array<Any?> {
        // Example: src [a, b] with at 2 gives [a, b, k, v].
        val dst = arrayOfNulls<Any?>(src.size + 2)
        src.copyInto(dst, destinationOffset = 0, startIndex = 0, endIndex = at)
        src.copyInto(dst, destinationOffset = at + 2, startIndex = at, endIndex = src.size)
        dst[at] = k
        dst[at + 1] = v
        return dst
    }

    private fun removePairCopy(src: Array<Any?>, at: Int): Array<Any?> {
        // Drops slots at and at+1, closing the gap.
        val dst = arrayOfNulls<Any?>(src.size - 2)
        src.copyInto(dst, destinationOffset = 0, startIndex = 0, endIndex = at)
        src.copyInto(dst, destinationOffset = at, startIndex = at + 2, endIndex = src.size)
        return dst
    }

    private fun removeElementCopy(src: Array<Any?>, at: Int): Array<Any?> {
        // Drops a single slot, such as a node reference.
        val dst = arrayOfNulls<Any?>(src.size - 1)
        src.copyInto(dst, destinationOffset = 0, startIndex = 0, endIndex = at)
        src.copyInto(dst, destinationOffset = at, startIndex = at + 1, endIndex = src.size)
        return dst
    }

    private fun collapsePairToNodeCopy(src: Array<Any?>, pairAt: Int, slotAt: Int, node: TrieNode): Array<Any?> {
        // Removes the pair at pairAt and puts node at slotAt-2, which needs pairAt+2 ≤ slotAt.
        // Example: [k0, v0, k1, v1, n0] with pairAt 0 and slotAt 4 gives [k1, v1, node, n0].
        val dst = arrayOfNulls<Any?>(src.size - 1)
        src.copyInto(dst, destinationOffset = 0, startIndex = 0, endIndex = pairAt)
        src.copyInto(dst, destinationOffset = pairAt, startIndex = pairAt + 2, endIndex = slotAt)
        dst[slotAt - 2] = node
        src.copyInto(dst, destinationOffset = slotAt - 1, startIndex = slotAt, endIndex = src.size)
        return dst
    }

    private fun insertPairAtCopy(src: Array<Any?>, dataMap: Int, nodeMap: Int, k: Any?, v: Any?): Array<Any?> {
        // Removes the one slot at dataMap and inserts k and v at nodeMap, which needs nodeMap ≤
        // dataMap. The tail shift must run before the middle shift, because the middle shift
        // overwrites slot dataMap+1 before the tail can read it. Example: [a, b, N, c] with
        // dataMap 2 and nodeMap 0 gives [k, v, a, b, c].
        val dst = src.copyOf(src.size + 1)
        dst.copyInto(dst, destinationOffset = dataMap + 2, startIndex = dataMap + 1, endIndex = src.size)
        dst.copyInto(dst, destinationOffset = nodeMap + 2, startIndex = nodeMap, endIndex = dataMap)
        dst[nodeMap] = k
        dst[nodeMap + 1] = v
        return dst
    }
}
