/*
 * Wraps a modifier node wrapper and, when asked for nodes, returns the union gathered from the
 * wrappers outside it rather than its own.
 */
package app.layout

import modifier.ModifierElement

class AggregatingNodeWrapper(wrapped: NodeWrapper, modifier: ModifierElement) :
    ModifierNodeWrapper(wrapped, modifier) {
    override fun collectNodes(): Set<Any> {
        val set = mutableSetOf<Any>()
        var current: NodeWrapper? = wrappedBy()
        while (current != null) {
            set.addAll(current.collectNodes())
            // Stops after the layout node's outermost wrapper; a null wrappedBy() ends the walk
            // earlier.
            if (current == layoutNode().outerWrapper()) {
                break
            }
            current = current.wrappedBy()
        }
        return set
    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters this wrapper from its layout node once it has been detached.
        layoutNode().aggregatingWrappers().remove(this)
    }
}
