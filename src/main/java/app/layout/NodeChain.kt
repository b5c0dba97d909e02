/*
 * Collects nodes marked through attach or reset and later detaches them in one pass. The list is
 * emptied after every pass, so nodes must be attached again before the next one.
 */
package app.layout

import collection.GrowableArray

class NodeChain {
    private val nodes = GrowableArray(arrayOfNulls<LayoutNode>(16), 0)

    companion object {
        // Higher depth first; equal depths are ordered by hash code.
        private object DepthOrderComparator : Comparator<LayoutNode> {
            override fun compare(a: LayoutNode, b: LayoutNode): Int {
                var result = b.depth() compareTo a.depth()
                if (result == 0) {
                    result = a.hashCode() compareTo b.hashCode()
                }
                return result
            }
        }
    }

    /**
     * Detaches the node and every descendant depth-first, clearing each one's mark so that a later
     * list entry for that descendant is skipped.
     */
    private fun detachSubtree(node: LayoutNode) {
        node.detach()
        node.setMarked(false)
        val children = node.children()
        val childCount = children.size()
        if (childCount > 0) {
            val childArray = children.content()
            var index = 0
            do {
                detachSubtree(childArray[index] as LayoutNode)
                index += 1
            } while (index < childCount)
        }
    }

    fun detachMarkedNodes() {
        nodes.sortWith(Companion.DepthOrderComparator)
        val size = nodes.size()
        if (size > 0) {
            // Walks from the end of the depth-sorted list, so shallower nodes go first: depths 3,
            // 2, 1 are visited as 1, 2, 3, and a depth-2 child of the depth-1 node is already
            // unmarked by then.
            var index = size - 1
            val array = nodes.content()
            do {
                val node = array[index] as LayoutNode
                if (node.isMarked()) {
                    detachSubtree(node)
                }
                index -= 1
            } while (index >= 0)
        }
        nodes.clear()
    }

    fun attach(node: LayoutNode) {
        nodes.add(node)
        node.setMarked(true)
    }

    fun reset(rootNode: LayoutNode) {
        nodes.clear()
        nodes.add(rootNode)
        rootNode.setMarked(true)
    }
}
