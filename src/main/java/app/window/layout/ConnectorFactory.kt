/*
 * Maps the extension's layout info to the library's WindowLayoutInfo. Only folding features are
 * kept; each is checked for consistent bounds and a known state before being wrapped in a private
 * Fold. A feature that fails any check is dropped rather than failing the whole conversion, so the
 * result may be empty.
 */
package app.window.layout

import android.content.Context
import android.graphics.Rect
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import androidx.window.extensions.layout.FoldingFeature as ExtensionFoldingFeature
import androidx.window.extensions.layout.WindowLayoutInfo as ExtensionWindowLayoutInfo

/** Converts the extension's layout info into the library's: its folding features, with empty or misplaced ones left out. */
object ConnectorFactory {
    /**
     * mapNotNull drops non-folding features and any fold that convertFold rejects.
     */
    fun convert(context: Context, info: ExtensionWindowLayoutInfo): WindowLayoutInfo =
        WindowLayoutInfo(info.displayFeatures.mapNotNull { (it as? ExtensionFoldingFeature)?.let(::convertFold) })

    private fun convertFold(feature: ExtensionFoldingFeature): FoldingFeature? {
        val bounds = feature.bounds
        // A fold has zero width or zero height, never both, and a hinge has an area.
        if (bounds.width() == 0 && bounds.height() == 0) return null
        // A fold with both width and height nonzero contradicts the rule above, so it is
        // discarded.
        if (feature.type == ExtensionFoldingFeature.TYPE_FOLD && bounds.width() != 0 && bounds.height() != 0) return null
        // Only flat and half-opened states map; any other value drops the feature.
        val state = when (feature.state) {
            ExtensionFoldingFeature.STATE_FLAT -> FoldingFeature.State.FLAT
            ExtensionFoldingFeature.STATE_HALF_OPENED -> FoldingFeature.State.HALF_OPENED
            else -> return null
        }
        val hinge = feature.type == ExtensionFoldingFeature.TYPE_HINGE
        // The bounds are copied so later changes to the extension's Rect do not reach the Fold.
        return Fold(Rect(bounds), hinge, state)
    }

    private data class Fold(private val rect: Rect, private val hinge: Boolean, private val foldState: FoldingFeature.State) : FoldingFeature {
        /**
         * A fresh copy each time keeps callers from altering the stored rectangle.
         */
        override val bounds: Rect get() = Rect(rect)
        override val state: FoldingFeature.State get() = foldState
        override val orientation: FoldingFeature.Orientation
            get() = if (rect.width() > rect.height()) FoldingFeature.Orientation.HORIZONTAL else FoldingFeature.Orientation.VERTICAL
        /**
         * A hinge always separates the window; a fold separates only while half-opened.
         */
        override val isSeparating: Boolean get() = hinge || foldState == FoldingFeature.State.HALF_OPENED
        override val occlusionType: FoldingFeature.OcclusionType
            get() = if (hinge && rect.width() > 0 && rect.height() > 0) FoldingFeature.OcclusionType.FULL else FoldingFeature.OcclusionType.NONE
    }
}
