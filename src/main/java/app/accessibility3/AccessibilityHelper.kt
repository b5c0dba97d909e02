/*
 * Base accessibility delegate that, when the TalkBack check and shouldAnnounce both pass, fills a
 * node's content description from title and description and its state description from status and
 * hint, and sets role as the role description when present. Subclasses override the open text
 * properties, which default to null. configureNodeInfo runs after the text is set and by default
 * strips click and long-click. announce() reads the same properties to speak the title plus state
 * text from the accessible view.
 */
package app.accessibility3

import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.strings.FormatFunction

public abstract class AccessibilityHelper public constructor(
    protected val accessibleView: View,

    /**
     * [FormatFunction] used to format the announced strings.
     */
    public val stringResource: FormatFunction,

    private val isTalkBackActivated: () -> Boolean,
) : BaseAccessibilityDelegate() {

    protected open val description: String? = null

    protected open val hint: String? = null

    protected open val status: String? = null

    protected open val baseTitle: String? = null

    protected open val titleQualifier: String? = null

    protected open val role: String? = null

    /**
     * Null whenever baseTitle is null; with baseTitle "Volume" and qualifier "Left" the format
     * string becomes "%s, Left" and yields "Volume, Left".
     */
    protected open val title: String?
        get() {
            val baseName = baseTitle
                ?: return null
            val qualifier = titleQualifier
            return if (qualifier != null)
                formatString("%s, $qualifier", baseName)
                    ?: formatString(baseName)
            else
                formatString(baseName)
        }

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        if (isTalkBackActivated() && shouldAnnounce(accessibleView)) {
            info.contentDescription = buildTitleText()
            info.stateDescription = buildStateText()
            role?.let { info.roleDescription = it }
            configureNodeInfo(host, info)
        }
    }

    protected open fun shouldAnnounce(view: View): Boolean = true

    /**
     * Each present part is followed by ". " and trim drops the final space: title "Play" and
     * description "Starts" give "Play. Starts."; with both null the result is null, not an empty
     * string.
     */
    private fun buildTitleText(): CharSequence? {
        return StringBuilder().apply {
            title?.let { append(it).append(". ") }
            description?.let { append(it).append(". ") }
        }.trim().takeUnless { it.isBlank() }
    }

    /**
     * Joins title text and state text with no separator between them, and returns null when both
     * are missing.
     */
    private fun buildAnnouncementText(): CharSequence? {
        return StringBuilder().apply {
            buildTitleText()?.let { append(it) }
            buildStateText()?.let { append(it) }
        }.trim().takeUnless { it.isBlank() }
    }

    private fun buildStateText(): CharSequence? {
        return StringBuilder().apply {
            status?.let { append(it).append(". ") }
            hint?.let { append(it).append(". ") }
        }.trim().takeUnless { it.isBlank() }
    }

    /**
     * Returns true only when there was text to announce; unlike node setup, it does not consult
     * the TalkBack check.
     */
    protected fun announce(): Boolean {
        return (
            buildAnnouncementText()?.let(accessibleView::announceForAccessibility)
        ) != null
    }

    protected open fun formatString(string: String, vararg args: Any?): String {
        return stringResource.format(string, *args)
    }

    protected open fun configureNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        info.isClickable = false
        info.isLongClickable = false

        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK)
    }

    public companion object
}
