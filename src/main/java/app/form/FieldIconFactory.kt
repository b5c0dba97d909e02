/*
 * Creates the small views placed beside a form field, each sized for a horizontal LinearLayout and
 * centred vertically. The private icon helper gives an ImageView a generated id, a square
 * iconSize, CENTER_INSIDE scaling and an optional drawable, and hides it when asked. The other
 * factories call it and then change its size, focus or visibility. The spinner, info view, warning
 * and indicator icons start GONE and stay hidden until a caller shows them.
 */
package app.form

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.DashedCheckView
import com.gardafen.members.sdk.views.spinner.ProgressSpinner
import res.DrawableIds
import units.dp

/** The small views at the sides of a form field: status area, icons, spinner and marks. */
object FieldIconFactory {
    /**
     * A getter, so the dp conversion runs again on each use.
     */
    private val iconSize get() = 24.dp

    private fun icon(context: Context, image: Int?, visible: Boolean = true) = ImageView(context).apply {
        // generateViewId gives an id that cannot clash with the ids from XML.
        id = View.generateViewId()
        layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply { gravity = Gravity.CENTER_VERTICAL }
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        image?.let(::setImageResource)
        if (!visible) visibility = View.GONE
    }

    fun createContainerLayout(context: Context, resources: Resources): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // 8dp is converted by hand with the display density, e.g. 8 × 2.0 gives 16px. toInt drops
        // any fraction.
        val margin = (8 * resources.displayMetrics.density).toInt()
        setPadding(margin, 0, margin, 0)
    }

    fun createProgressSpinner(context: Context): ProgressSpinner = ProgressSpinner(context).apply {
        layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply { gravity = Gravity.CENTER_VERTICAL }
        visibility = View.GONE
    }

    /** Empty and wrapping until an image is set on it. */
    fun createStatusIcon(context: Context): ImageView = icon(context, null).apply {
        // Replaces the square iconSize params from icon with wrap-content params, so vertical
        // centring has to be set again on the new params.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL }
    }

    /**
     * The left icon is the same kind of view as the status icon.
     */
    fun createLeftIcon(context: Context): ImageView = createStatusIcon(context)

    fun createPlaceholderIcon(context: Context): ImageView = icon(context, null)

    fun createNonFocusableIcon(context: Context): ImageView = icon(context, DrawableIds.arrow).apply {
        // Not focusable and skipped by accessibility, so it serves as decoration only.
        isFocusable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /** The password eye on password fields, else the clear-input button. */
    fun createPasswordToggle(context: Context, field: Field?): ImageView = icon(
        context,
        if (field?.params?.contains("TDFieldOptionShowHidePassword") == true ||
            field?.params?.contains("TDFieldOptionShowPasswordButton") == true) DrawableIds.passwordHidden else DrawableIds.clearIcon
    )

    /**
     * Starts hidden, with the locked drawable.
     */
    fun createWarningIcon(context: Context): View = icon(context, DrawableIds.lockedIcon, false)

    /**
     * A DashedCheckView rather than an ImageView, with the same square size, and hidden at first.
     */
    fun createInfoView(context: Context): DashedCheckView = DashedCheckView(context).apply {
        id = View.generateViewId()
        layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply { gravity = Gravity.CENTER_VERTICAL }
        visibility = View.GONE
    }

    /**
     * Starts hidden, with the error drawable.
     */
    fun createIndicatorIcon(context: Context): ImageView = icon(context, DrawableIds.errorIcon, false)
}
