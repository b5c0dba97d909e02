/*
 * Button-style delegate whose title and description come from mutable unlocalized strings run
 * through the format function, plus a fixed "Double tap to activate" hint. Assigning either string
 * fires announce() through an ObservableProperty hook, so the change is spoken from the view. The
 * create factory builds the delegate and installs it on the view with ViewCompat, and
 * createWithTitle calls it with no description.
 */
package app.accessibility3

import android.view.View
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.strings.FormatFunction
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

public class ButtonAccessibilityDelegate public constructor(
    view: View,
    unlocalizedTitle: String?,
    unlocalizedDescription: String?,
    stringResource: FormatFunction,
    isTalkBackActivated: () -> Boolean,
) : AccessibilityHelper(view, stringResource, isTalkBackActivated) {
    /**
     * Declared before the property it backs, because `by titleDelegate` reads this field during
     * construction and would see null if the order were swapped.
     */
    private val titleDelegate: ObservableProperty<String?> =
        UnlocalizedTitleProperty(unlocalizedTitle, this)
    public var unlocalizedTitle: String? by titleDelegate
    private val descriptionDelegate: ObservableProperty<String?> =
        UnlocalizedDescriptionProperty(unlocalizedDescription, this)
    public var unlocalizedDescription: String? by descriptionDelegate

    init {
        // Marks the view as important so accessibility services expose it.
        @Suppress("DEPRECATION")
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    override fun notifyInfoHandlers(host: View, info: AccessibilityNodeInfoCompat) {
        super.notifyInfoHandlers(host, info)
        // Set after the super call so the node always reports the Button class name, whatever the
        // info listeners wrote.
        info.className = Button::class.qualifiedName
    }

    /**
     * Formats only the string; any args passed in are dropped.
     */
    override fun formatString(string: String, vararg args: Any?): String {
        return stringResource.format(string)
    }

    override val description: String?
        get() = unlocalizedDescription?.let { this.formatString(it) }

    override val hint: String?
        get() = this.formatString("Double tap to activate")

    /**
     * Overrides the base title getter, so baseTitle and titleQualifier play no part here.
     */
    override val title: String?
        get() = this.unlocalizedTitle?.let { this.formatString(it) }

    private class UnlocalizedTitleProperty(
        initialValue: String?,
        private val owner: ButtonAccessibilityDelegate
    ) : ObservableProperty<String?>(initialValue) {
        /**
         * Called on every assignment, including one that repeats the old value; the initial value
         * does not trigger it.
         */
        override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
            owner.announce()
        }
    }

    private class UnlocalizedDescriptionProperty(
        initialValue: String?,
        private val owner: ButtonAccessibilityDelegate
    ) : ObservableProperty<String?>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
            owner.announce()
        }
    }

    public companion object {
        @JvmStatic
        public fun create(
            view: View,
            stringResource: FormatFunction,
            unlocalizedTitle: String? = null,
            unlocalizedDescription: String? = null,
            isTalkBackActivated: () -> Boolean,
        ): ButtonAccessibilityDelegate {
            @Suppress("LocalVariableName")
            val `delegate`: ButtonAccessibilityDelegate = ButtonAccessibilityDelegate(
                view,
                unlocalizedTitle,
                unlocalizedDescription,
                stringResource,
                isTalkBackActivated
            )
            // Replaces whatever delegate the view had before.
            ViewCompat.setAccessibilityDelegate(view, `delegate`)
            return `delegate`
        }

        @JvmStatic
        public fun createWithTitle(
            view: View,
            stringResource: FormatFunction,
            unlocalizedTitle: String?,
            isTalkBackActivated: () -> Boolean,
        ): ButtonAccessibilityDelegate {
            // The named argument is needed because unlocalizedDescription sits between these
            // parameters and keeps its null default.
            return create(
                view,
                stringResource,
                unlocalizedTitle,
                isTalkBackActivated = isTalkBackActivated,
            )
        }
    }
}
