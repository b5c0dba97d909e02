/*
 * Stacks an icon above a collapsible list of action rows. bindItems replaces the list with one
 * text row per Field in items and stores the screen used to run actions. A tap on the icon toggles
 * the list when it has rows and otherwise runs the global action on that screen. The expanded
 * state is just the list's visibility, which collapse and row taps set back to hidden.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.screens2.BaseScreen
import app.ui.FontStyles
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.TDFont
import units.DimensionUtils

/**
 * The panel under the nav bar with a screen's nav-bar action items. Its icon expands and collapses
 * the list, or runs the global action when there are no items; choosing an item collapses the
 * panel and runs the item's action on the screen.
 */
class NavBarOverlayLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val icon = ImageView(context)
    private val itemsView = LinearLayout(context).apply { orientation = VERTICAL; visibility = GONE }
    private var globalAction: Action? = null
    private var screen: BaseScreen? = null

    init {
        orientation = VERTICAL
        addView(icon)
        addView(itemsView)
        icon.setOnClickListener {
            when {
                // Rows take priority: while any are bound, the icon never runs the global action.
                itemsView.childCount > 0 -> itemsView.visibility = if (isExpanded()) GONE else VISIBLE
                // Before the first bindItems call the screen is null, so the global action does
                // nothing.
                globalAction != null -> screen?.performAction(globalAction, null)
            }
        }
    }

    fun isExpanded(): Boolean = itemsView.visibility == VISIBLE

    fun collapse() {
        itemsView.visibility = GONE
    }

    fun bindItems(activity: MainActivity, items: ArrayList<*>, screen: BaseScreen) {
        this.screen = screen
        // Old rows are removed first, so repeated binds do not pile up.
        itemsView.removeAllViews()
        val padding = DimensionUtils.dpToPx(12)
        // Non-Field entries in the untyped list are skipped. An empty list leaves the icon in
        // global-action mode.
        items.filterIsInstance<Field>().forEach { field ->
            itemsView.addView(TextView(activity).apply {
                text = field.title
                setPadding(padding, padding, padding, padding)
                TDFont.setFont(this, FontStyles.regularFont())
                setOnClickListener {
                    // The panel is collapsed before the action runs.
                    collapse()
                    screen.performAction(field.action, field)
                }
            })
        }
    }

    fun setGlobalAction(action: Action?) {
        globalAction = action
    }

    fun setIconColor(color: Int) = icon.setColorFilter(color)

    fun setIconResource(resource: Int) = icon.setImageResource(resource)
}
