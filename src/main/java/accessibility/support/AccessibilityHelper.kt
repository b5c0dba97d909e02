/*
 * Fills AndroidX accessibility collection data for nodes that carry TableInfo. setCollectionInfo
 * describes such a node as one row or one column of its selected children, and
 * setCollectionItemInfo places one selected child in that same grid. Both build the selected list
 * the same way and in child order, and both decide the shape with isLinearlySpaced, so an item's
 * index matches the shape its parent reports.
 */
package accessibility.support

import android.support.v4.media.session.b_2
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import geometry.Offset
import kotlin.math.abs
import semantics.SemanticsNode
import semantics.SemanticsProperties
import semantics.getOrNull

object AccessibilityHelper {

    fun setCollectionInfo(node: SemanticsNode, info: AccessibilityNodeInfoCompat) {
        val collectionInfoMaybe = node.config.getOrNull(SemanticsProperties.CollectionInfo)
        b_2.a(collectionInfoMaybe)
        val selectedChildren = mutableListOf<SemanticsNode>()
        val tableInfo = node.config.getOrNull(SemanticsProperties.TableInfo)
        // Children are gathered only when the node carries TableInfo; a child counts as selected
        // if it has the Selected key, whatever that key's value is.
        if (tableInfo != null) {
            node.children.forEach {
                if (it.config.contains(SemanticsProperties.Selected)) {
                    selectedChildren.add(it)
                }
            }
        }
        // With no selected children the node info is left unchanged. A horizontal spread gives 1
        // row by n columns, otherwise n rows by 1 column; neither layout is hierarchical or
        // selectable.
        if (selectedChildren.isNotEmpty()) {
            if (isLinearlySpaced(selectedChildren)) {
                info.setCollectionInfo(
                    AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(
                        1,
                        selectedChildren.size,
                        false,
                        AccessibilityNodeInfoCompat.CollectionInfoCompat.SELECTION_MODE_NONE
                    )
                )
            } else {
                info.setCollectionInfo(
                    AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(
                        selectedChildren.size,
                        1,
                        false,
                        AccessibilityNodeInfoCompat.CollectionInfoCompat.SELECTION_MODE_NONE
                    )
                )
            }
        }
    }

    fun setCollectionItemInfo(node: SemanticsNode, info: AccessibilityNodeInfoCompat) {
        val collectionItemInfo = node.config.getOrNull(SemanticsProperties.CollectionItemInfo)
        b_2.a(collectionItemInfo)
        // A node without a parent has no siblings to be placed among, so nothing is set.
        val parentSelf = node.parent ?: return
        val tableInfo = parentSelf.config.getOrNull(SemanticsProperties.TableInfo)
        if (tableInfo != null) {
            b_2.a(parentSelf.config.getOrNull(SemanticsProperties.CollectionInfo))
            val isOwnSelected = node.config.contains(SemanticsProperties.Selected)
            // Only a node that itself has the Selected key gets item info, and its index is its
            // position among the selected siblings.
            if (isOwnSelected) {
                val selectedChildren = mutableListOf<SemanticsNode>()
                parentSelf.children.forEach {
                    if (it.config.contains(SemanticsProperties.Selected)) {
                        selectedChildren.add(it)
                    }
                }
                if (selectedChildren.isNotEmpty()) {
                    val isLinearSpaced = isLinearlySpaced(selectedChildren)
                    selectedChildren.forEachIndexed { index, it ->
                        if (it.id == node.id) {
                            // Example: with three selected siblings laid out left to right and
                            // this node second, the result is row 0, column 1; if they are stacked
                            // vertically, it is row 1, column 0. Both spans are 1 and the item is
                            // never a heading.
                            val collectionItemInfo = AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                                if (isLinearSpaced) 0 else index,
                                1,
                                if (isLinearSpaced) index else 0,
                                1,
                                false,
                                it.config.getOrElse(SemanticsProperties.Selected) { false }
                            )
                            if (collectionItemInfo != null) {
                                info.setCollectionItemInfo(collectionItemInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    // true when the summed gaps between neighbouring children are larger horizontally than vertically
    private fun isLinearlySpaced(children: List<SemanticsNode>): Boolean {
        // A single child has no gaps to compare and counts as a row. Gaps follow list order, not
        // screen position, and equal sums give the column layout. Example: centres (0,0), (100,5)
        // and (200,0) sum to x 200 and y 10, so the result is true.
        if (children.size < 2) return true
        val distances = children.zipWithNext { a, b ->
            Offset(
                abs(a.boundsInRoot.center.x - b.boundsInRoot.center.x),
                abs(a.boundsInRoot.center.y - b.boundsInRoot.center.y)
            )
        }.reduce { a, b ->
            Offset(a.x + b.x, a.y + b.y)
        }
        return distances.y < distances.x
    }

}
