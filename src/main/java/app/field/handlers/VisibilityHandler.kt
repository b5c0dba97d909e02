package app.field.handlers

import app.resources.ResourceIds
import enums2.EnumAdapter
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import app.ui.StringSource
import app.ui.findParentGroup
import com.gardafen.members.sdk.data.field.FieldProperty
import fieldstate.FieldPropertyHandler
import org.json.JSONObject

/** Handles the [FieldProperty.Type.VISIBILITY] property type. */
class VisibilityHandler : FieldPropertyHandler<View, String?> {

    override val type: FieldProperty.Type = FieldProperty.Type.VISIBILITY

    override fun apply(view: View, value: String?, json: JSONObject?) {
        if (value == null) return
        // Only "visible" and "gone" are recognised; anything else, including "invisible", is
        // ignored.
        val visibility = VisibilityValue.fromString(value) ?: return
        // Skipping an unchanged state avoids starting a needless transition.
        if (view.visibility == visibility.visibility) return
        // The transition must begin before visibility changes so the change is captured and
        // animated.
        applyAnimationFromJson(view, json)
        view.visibility = visibility.visibility
    }

    /**
     * Starts a delayed layout transition on the enclosing container when [json]
     * names a supported animation.
     *
     * @param view the view to perform the transition on
     * @param json a JSONObject containing the animation data
     */
    private fun applyAnimationFromJson(view: View, json: JSONObject?) {
        if (json == null) return
        // A missing "animation" key gives an empty string, which matches no type, so no transition
        // runs.
        val animation = json.optString("animation").let(AnimationType::fromStringOrNull) ?: return
        // Prefers the nearest ancestor marked as transition root, falling back to the direct
        // parent; a detached view gets no animation.
        val parent = view.findParentGroup(ResourceIds.transitionRoot) ?: (view.parent as? ViewGroup)
        when (animation) {
            // Only one animation type exists, so the when covers every case.
            AnimationType.UPDATE_LAYOUT -> parent?.let { TransitionManager.beginDelayedTransition(it) }
        }
    }

    /** Supported values of the `animation` key. */
    private enum class AnimationType(override val string: String) : StringSource {
        /**
         * Matched against the json "animation" value.
         */
        UPDATE_LAYOUT("updateLayout");

        companion object Factory : EnumAdapter<AnimationType>(AnimationType::class)
    }

    /** Supported visibility values, mapped to [View] visibility constants. */
    private enum class VisibilityValue(override val string: String, val visibility: Int) :
        StringSource {
        /**
         * Names here must match the incoming value strings exactly as EnumAdapter compares them.
         */
        VISIBLE(string = "visible", visibility = View.VISIBLE),
        GONE(string = "gone", visibility = View.GONE);

        companion object Factory : EnumAdapter<VisibilityValue>(VisibilityValue::class)
    }
}
