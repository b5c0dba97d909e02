/*
 * PanelItemView inflates one panel item layout into itself and finds its title, subtitle, details,
 * icon and carrot views once in init. After that, callers fill and style each part only through
 * its setters. Default fonts are set during init, so any font setter called later replaces them.
 * The visibility setters use GONE, so a hidden part takes no space in the constraint layout.
 */
package panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.LayoutIds
import app.core.ResourceIds
import app.fields.applyLinks
import app.screens.VideoVisitListener
import app.ui.FontStyles
import app.ui.ResourceUtils
import com.gardafen.members.sdk.data.Link
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.views.TDTextView

/**
 * View for panel items.
 */
class PanelItemView(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
	private val controllerActions: VideoVisitListener
) : ConstraintLayout(context, attrs, defStyleAttr) {

	private val title: TDTextView
	private val subtitle: TDTextView
	private val details: TDTextView
	private val icon: ImageView
	private val carrotIcon: ImageView

	/**
	 * Exposes the carrot only as a plain View, so callers can use it as a transition target
	 * without reaching the ImageView setters.
	 */
	val carrotIconView: View get() = carrotIcon

	init {
		inflate(context, LayoutIds.panelItem, this)
		title = findViewById(ResourceIds.title)
		subtitle = findViewById(ResourceIds.subtitle)
		details = findViewById(ResourceIds.details)
		icon = findViewById(ResourceIds.icon)
		carrotIcon = findViewById(ResourceIds.carrotIcon)

		// These defaults run before any caller setter, so setTitleFont and the other font setters
		// can override them afterwards.
		setTitleFont(FontStyles.regularFont().withMediumBodySize(context))
		setSubtitleFont(FontStyles.regularFont().withRegularBodySize(context))
		setDetailsFont(FontStyles.regularFont().withRegularBodySize(context))

		// Make panel items (title, subtitle, details) accessible to screen readers
		importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
	}

	fun setTitle(text: String?) = title.setText(text)
	fun setTitleFont(font: TDFont) = TDFont.setFont(title, font)
	fun setTitleVisible(visible: Boolean) { title.visibility = if (visible) View.VISIBLE else View.GONE }
	/**
	 * The cast works because inflate attaches the children to this ConstraintLayout, which gives
	 * them ConstraintLayout.LayoutParams.
	 */
	fun setTitleStartMargin(margin: Int) {
		(title.layoutParams as ConstraintLayout.LayoutParams).setMarginStart(margin)
	}
	fun setSubtitle(text: String?) = subtitle.setText(text)
	fun setSubtitleFont(font: TDFont) = TDFont.setFont(subtitle, font)
	fun setSubtitleVisible(visible: Boolean) { subtitle.visibility = if (visible) View.VISIBLE else View.GONE }
	fun setSubtitleGravity(gravity: Int) { subtitle.gravity = gravity }
	fun setSubtitleTextColor(color: Int) { subtitle.setTextColor(color) }
	fun setSubtitleStartMargin(margin: Int) {
		(subtitle.layoutParams as ConstraintLayout.LayoutParams).setMarginStart(margin)
	}
	/**
	 * Sets the subtitle's width as a fraction of its constraint track and relayouts it.
	 */
	fun setSubtitleRelativeWidth(relativeWidth: Float) {
		// The width is a fraction of the constraint track, so 0.5 gives half of it; reassigning
		// the params makes the layout pick up the change.
		val params = subtitle.layoutParams as ConstraintLayout.LayoutParams
		params.matchConstraintPercentWidth = relativeWidth
		subtitle.layoutParams = params
		subtitle.invalidate()
		subtitle.requestLayout()
	}
	fun setDetails(text: String?) = details.setText(text)
	fun setDetailsFont(font: TDFont) = TDFont.setFont(details, font)
	fun setDetailsVisible(visible: Boolean) { details.visibility = if (visible) View.VISIBLE else View.GONE }
	fun setDetailsGravity(gravity: Int) { details.gravity = gravity }
	fun setDetailsTextColor(color: Int) { details.setTextColor(color) }
	fun setDetailsLinks(links: List<Link>) {
		details.applyLinks(links, controllerActions = controllerActions)
	}
	fun setIconVisible(visible: Boolean) { icon.visibility = if (visible) View.VISIBLE else View.GONE }
	fun setIconColorFilter(color: Int) { icon.setColorFilter(color) }
	fun setIconWidth(width: Int) {
		val lp = icon.layoutParams
		// The width is given in dp and converted to pixels, so 24 at density 2 gives 48 px. It
		// applies on the next layout pass.
		lp.width = ResourceUtils.dpToPixels(context, width.toFloat())
	}
	fun setIconFromResourceName(resourceName: String) {
		// Look up the drawable by name in this app's package
		val identifier = resources.getIdentifier(resourceName, "drawable", context.packageName)
		// getIdentifier returns 0 when no drawable has that name, and then the icon keeps its
		// current image.
		if (identifier != 0) {
			icon.setImageResource(identifier)
		}
	}

	fun setCarrotIconVisible(visible: Boolean) { carrotIcon.visibility = if (visible) View.VISIBLE else View.GONE }
	/**
	 * Each call flips the carrot by 180 degrees, so 0 goes to 180 and back to 0. Two calls restore
	 * the starting orientation.
	 */
	fun rotateCarrot() { carrotIcon.rotation = (carrotIcon.rotation + 180) % 360 }
	fun setCarrotIconColorFilter(color: Int) { carrotIcon.setColorFilter(color) }
}
