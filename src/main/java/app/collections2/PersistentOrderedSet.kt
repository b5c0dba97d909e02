/*
 * Keeps elements in insertion order: each element maps in a PersistentHashMap to a
 * PersistentSetNode linking its neighbours, and first and last name the ends of that chain. add
 * and remove never change this instance; they return a new set, or this when nothing changes, and
 * iteration walks from first along next links.
 */
package app.collections2

import persistent.PersistentSet
import persistent.internal.EndMarker
import persistent.trie.PersistentHashMap

/**
 * 持久化且有序的集合
 * @param first 持久化数据集的首位元素
 * @param last 持久化数据集的末尾元素
 * @param hashMap 元素到其前后链接的映射
 */
class PersistentOrderedSet(
    private val first: Any?,
    private val last: Any?,
    private val hashMap: PersistentHashMap
) : AbstractSet<Any?>(), PersistentSet {

    override val size: Int
        get() = hashMap.size

    override fun add(element: Any?): PersistentSet {
        // A duplicate keeps its original position and the same set is returned.
        if (hashMap.containsKey(element)) return this

        if (isEmpty()) {
            return PersistentOrderedSet(
                element, element, hashMap.q(element, PersistentSetNode())
            )
        } else {
            // The old tail gains a next link to element; a non-empty set keeps last as a key, so
            // the lookup is not null.
            val newLast = (hashMap[last]!! as PersistentSetNode).withNext(element)
            var newMap = hashMap.q(last, newLast).q(element, PersistentSetNode(last))

            return PersistentOrderedSet(first, element, newMap)
        }
    }

    override fun contains(element: Any?): Boolean {
        return hashMap.containsKey(element)
    }

    override fun iterator(): Iterator<Any?> {
        return PersistentSetIterator(first, hashMap)
    }

    override fun remove(element: Any?): PersistentSet {
        val node = hashMap.get(element) as PersistentSetNode? ?: return this
        // The element is dropped first, so the neighbour lookups below read the map without it.
        var newMap = hashMap.r(element)

        // Each neighbour is relinked to the other, so the chain skips the removed node.
        if (node.hasPrevious) {
            val prev = newMap[node.previous]!! as PersistentSetNode
            newMap = newMap.q(
                node.previous, prev.withNext(node.next)
            )
        }
        if (node.hasNext) {
            val next = newMap[node.next]!! as PersistentSetNode
            newMap = newMap.q(
                node.next, next.withPrevious(node.previous)
            )
        }

        var newFirst = first
        var newLast = last

        // Removing an end moves that anchor to the neighbour on the other side.
        if (!node.hasPrevious) newFirst = node.next
        if (!node.hasNext) newLast = node.previous

        return PersistentOrderedSet(newFirst, newLast, newMap)
    }

    companion object {

        /**
         * Shared empty set; EndMarker fills both anchors because there is no element yet.
         */
        private val EMPTY = PersistentOrderedSet(
            EndMarker, EndMarker, PersistentHashMap.a()
        )

        fun empty(): PersistentSet = EMPTY
    }
}
