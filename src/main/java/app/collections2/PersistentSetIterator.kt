/*
 * Walks a linked chain starting at a given key, looking up each key's PersistentSetNode in map and
 * moving to its next, and stops after map.size elements.
 */
package app.collections2

import java.util.ConcurrentModificationException

/**
 * 持久化数据集迭代器实现
 */
open class PersistentSetIterator(
    private var next: Any?,
    private val map: Map<Any?, Any?>
) : Iterator<Any?> {

    private var index = 0

    /**
     * 没有下一个数据时抛出[NoSuchElementException]
     */
    private fun ensureHasNext() {
        if (!hasNext()) throw NoSuchElementException()
    }

    /**
     * Counts the items returned rather than testing links, so the walk ends after exactly size
     * steps.
     */
    override fun hasNext(): Boolean = index < map.size

    /**
     * 获取数据集下一个数据
     * @return 读取到的数据
     * @throws [ConcurrentModificationException] 元素加入集合后其hashcode发生变化时
     */
    override fun next(): Any? {
        ensureHasNext()
        val data = next
        index++
        val node = map[data] ?: throw ConcurrentModificationException(
            "Hash code of an element ($data) has changed after it was added to the persistent set."
        )
        // The cast expects every value in map to be a PersistentSetNode.
        next = (node as PersistentSetNode).next
        return data
    }
}
