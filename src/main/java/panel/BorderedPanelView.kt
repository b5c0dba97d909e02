package panel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.transition.AutoTransition
import android.transition.ChangeTransform
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import res.ColorIds
import app.core.DimenIds
import app.fields.applyPadding
import app.form2.FieldRenderer
import app.screens.VideoVisitListener
import app.ui.BorderedPanelParser
import app.ui.ColorUtils2 as ColorUtils
import app.ui.FieldView
import app.ui.FontStyles
import app.ui.ResourceUtils
import com.gardafen.members.sdk.data.BorderedPanelData
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.Padding

/**
 * A [LinearLayout] that renders a bordered panel with items, dividers, and collapsible sections.
 */
class BorderedPanelView(
	context: Context,
	private val field: Field,
	private val controllerActions: VideoVisitListener
) : LinearLayout(context), FieldView {


	companion object {
		/**
		 * This always returns true. Margins are applied only when the root is a ConstraintLayout.
		 */
		fun create(
			context: Context,
			root: ViewGroup,
			field: Field,
			index: Int,
			controllerActions: VideoVisitListener
		): Boolean {
			val panelView = BorderedPanelView(context, field, controllerActions)
			FieldRenderer.addViewAt(panelView, root, index)
			if (root is ConstraintLayout) {
				FieldRenderer.applyFieldMargins(context, field)
			}
			return true
		}

	}
	override fun getField(): Field = field

	override fun getBottomMargin(): Int = 0

	/**
	 * This is a display-only field: reads always return null and writes are discarded.
	 */
	override fun getFieldValue(): Any? = null

	override fun setFieldValue(value: Any?) {}

	/** Collapsible header item views; they stay visible when the other children are toggled */
	private val itemViews = mutableListOf<View>()

	init {
		val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		val margin = ResourceUtils.getPixelOffset(context, DimenIds.panelHorizontalMargin)
		// The horizontal and top margins come from dimens, and the bottom margin is 0.
		layoutParams.setMargins(margin, ResourceUtils.getPixelOffset(context, DimenIds.panelTopMargin), margin, 0)
		setLayoutParams(layoutParams)
		orientation = VERTICAL

		// Parse the full panel data
		val panelData = BorderedPanelParser.parse(field.data)

		// Create background drawable with border and color
		val backgroundDrawable = GradientDrawable()

		// Border stroke: prefer the panel's borderWidth/borderColor, fall back to the default width and black
		val strokeWidthPx = panelData.borderWidth?.toFloat()?.let {
			ResourceUtils.dpToPixels(context, it)
		} ?: ResourceUtils.getPixelOffset(context, DimenIds.panelBorderWidth)
		// The same borderColor is reused for the dividers below, with the same black fallback.
		val strokeColor = panelData.borderColor?.let {
			ColorUtils.parseColor(context, it)
		} ?: Color.BLACK
		backgroundDrawable.setStroke(strokeWidthPx, strokeColor)

		// Corner radius
		val cornerRadiusPx = panelData.cornerRadius?.toFloat()?.let {
			ResourceUtils.dpToPixels(context, it).toFloat()
		} ?: ResourceUtils.getPixelOffset(context, DimenIds.panelCornerRadius).toFloat()
		backgroundDrawable.cornerRadius = cornerRadiusPx

		// Background color
		panelData.color?.let {
			backgroundDrawable.setColor(ColorUtils.parseColor(context, it))
		}

		background = backgroundDrawable


		// Check for collapsible support
		val params = field.params
		val isCollapsible = params.contains("TDFieldOptionCollapsible")
		// The absence of "TDFieldOptionNotCollapsed" is what sets isInitiallyCollapsed. It
		// pre-rotates header carrots and hides non-header children at the end of init.
		val isInitiallyCollapsed = !params.contains("TDFieldOptionNotCollapsed")

		// Render all items + render dividers
		panelData.items?.forEach { panelItem ->
			val padding = panelItem.padding?.let { Padding(it) }
			// Item types other than ITEM and DIVIDER add nothing to the panel.
			when (panelItem.type) {
				BorderedPanelData.BorderedPanelItemType.ITEM.value -> {
					val itemView = PanelItemView(context, controllerActions = controllerActions)

					// Apply title
					panelItem.title?.let { titleItem ->
						itemView.setTitle(titleItem.text)
						if (titleItem.params?.contains("bold") == true) {
							// A bold title keeps the medium body size. Bold subtitle and details
							// below use mediumFont() with no size call.
							itemView.setTitleFont(FontStyles.mediumFont().withMediumBodySize(context))
						}
					} ?: itemView.setTitleVisible(false)

					// Apply subtitle
					panelItem.subtitle?.also { subtitleItem ->
						itemView.setSubtitle(subtitleItem.text)
						if (subtitleItem.params?.contains("bold") == true) {
							itemView.setSubtitleFont(FontStyles.mediumFont())
						}
						subtitleItem.textAlignment?.takeIf { it.isNotBlank() }?.let { alignment ->
							itemView.setSubtitleGravity(alignmentToGravity(alignment))
						}
						// Apply subtitle text color, falling back to the default item text color
						val subtitleColor = subtitleItem.textColor?.takeIf { it.isNotBlank() }?.let {
							ColorUtils.parseColor(context, it)
						} ?: ContextCompat.getColor(context, ColorIds.itemText)
						itemView.setSubtitleTextColor(subtitleColor)
						// Apply relative width
						subtitleItem.relativeWidth?.let { itemView.setSubtitleRelativeWidth(it.toDouble().toFloat()) }
					} ?: itemView.setSubtitleVisible(false)

					// Apply details with links
					panelItem.details?.also { detailsItem ->
						itemView.setDetails(detailsItem.text)
						if (detailsItem.params?.contains("bold") == true) {
							itemView.setDetailsFont(FontStyles.mediumFont())
						}
						detailsItem.textAlignment?.takeIf { it.isNotBlank() }?.let { alignment ->
							itemView.setDetailsGravity(alignmentToGravity(alignment))
						}
						// Apply details text color, falling back to the default item text color
						val detailsColor = detailsItem.textColor?.takeIf { it.isNotBlank() }?.let {
							ColorUtils.parseColor(context, it)
						} ?: ContextCompat.getColor(context, ColorIds.itemText)
						itemView.setDetailsTextColor(detailsColor)
						detailsItem.links?.takeIf { it.isNotEmpty() }?.let { links ->
							itemView.setDetailsLinks(links)
						}
					} ?: itemView.setDetailsVisible(false)

					// Apply icon logic
					panelItem.icon?.also { iconData ->
						// Set icon resource name
						iconData.name?.let { iconName ->
							itemView.setIconFromResourceName(iconName)
						}

						// Set icon width from data
						iconData.width?.toIntOrNull()?.let {
							itemView.setIconWidth(it)
						}

						// Apply icon color
						iconData.color?.takeIf { it.isNotBlank() }?.let {
							itemView.setIconColorFilter(ColorUtils.parseColor(context, it))
						}

						// Offset title and subtitle by the left padding
						padding?.let {
							val pixels = ResourceUtils.dpToPixels(context, it.left)
							itemView.setTitleStartMargin(pixels)
							itemView.setSubtitleStartMargin(pixels)
						}
					} ?: itemView.setIconVisible(false)

					padding?.let {
						applyPadding(itemView, it)
					}

					// Collapsible header handling
					if (isCollapsible && panelItem.isHeader == true) {
						itemViews.add(itemView)
						itemView.setCarrotIconVisible(true)

						itemView.setCarrotIconColorFilter(ContextCompat.getColor(context, ColorIds.carrotIcon))
						if (isInitiallyCollapsed) {
							// The carrot starts rotated so its orientation matches the hidden
							// state. Each click then flips it along with the children.
							itemView.rotateCarrot()
						}

						itemView.setOnClickListener {
							val borderedPanel = this@BorderedPanelView

							// Smooth rotation with AutoTransition for size animation
							val rotationAnimation = TransitionSet().apply {
								addTransition(AutoTransition().apply { duration = 200 })
								addTransition(ChangeTransform().apply {
									duration = 200
									interpolator = AccelerateInterpolator()
									addTarget(itemView.carrotIconView)
								})
							}
							// The transition must begin before the rotation and visibility changes
							// so they animate. Using the parent as scene root also animates the
							// panel's size change against its siblings.
							TransitionManager.beginDelayedTransition(
								borderedPanel.parent as ViewGroup,
								rotationAnimation
							)
							itemView.rotateCarrot()

							// Toggle visibility of all non-header children
							borderedPanel.updateCollapsedVisibility(expanded = true)
						}
					}

					// Children keep data order. Dividers and non-header items alike are toggled by
					// collapse.
					addView(itemView)
				}
				BorderedPanelData.BorderedPanelItemType.DIVIDER.value -> {
					val divider = View(context)
					val dividerHeightPx = panelItem.height?.toFloat()?.let {
						ResourceUtils.dpToPixels(context, it)
					} ?: ResourceUtils.getPixelOffset(context, DimenIds.dividerHeight)
					val dividerParams = ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						dividerHeightPx
					)
					// Apply padding as margins
					padding?.let {
						dividerParams.setMargins(
							ResourceUtils.dpToPixels(context, it.left),
							ResourceUtils.dpToPixels(context, it.top),
							ResourceUtils.dpToPixels(context, it.right),
							ResourceUtils.dpToPixels(context, it.bottom))
					}
					divider.layoutParams = dividerParams
					// Dividers take the panel's borderColor rather than a color of their own. A
					// null or blank value falls back to black.
					val dividerColor = panelData.borderColor.takeIf { !it.isNullOrBlank() }?.let {
						ColorUtils.parseColor(context, it)
					} ?: Color.BLACK
					divider.setBackgroundColor(dividerColor)
					addView(divider)
				}
			}

		}

		// Start collapsed: hide every child that is not a collapsible header.
		if (isCollapsible && isInitiallyCollapsed && itemViews.isNotEmpty()) {
			updateCollapsedVisibility(expanded = false)
		}

		// Set this as the view for the field
		field.view = this
	}

	/**
	 * Updates every child that is not a collapsible header.
	 * When [expanded] is true, each such child flips between visible and gone;
	 * when false, all of them are hidden.
	 */
	private fun updateCollapsedVisibility(expanded: Boolean) {
		children.forEach { child ->
			if (child !in itemViews) {
				// With expanded true, GONE or INVISIBLE becomes VISIBLE and VISIBLE becomes GONE.
				// With expanded false, every such child becomes GONE.
				child.visibility = if (expanded && child.visibility != View.VISIBLE) View.VISIBLE else View.GONE
			}
		}
	}

	/** Convert a text-alignment string to a Gravity constant. */
	private fun alignmentToGravity(alignment: String): Int = when (alignment) {
		"left" -> Gravity.START
		"right" -> Gravity.END
		"center" -> Gravity.CENTER
		else -> Gravity.START
	}

	/**
	 * Nothing is reset or refreshed, because the panel holds no input state.
	 */
	override fun reset() {}

	override fun refresh() {}
}
