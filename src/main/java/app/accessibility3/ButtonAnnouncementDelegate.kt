/*
 * Presents a view to accessibility services as a button with a changeable title. create builds the
 * delegate and installs it on the view. Setting unlocalizedAnnouncement triggers announce(), and
 * title formats the current announcement through stringResource.
 */
package app.accessibility3

import android.view.View
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import kotlin.properties.ObservableProperty
import app.strings.StringFormatFunction
import kotlin.reflect.KProperty

class ButtonAnnouncementDelegate(
    view: View, announcement: String?, stringResource: StringFormatFunction, isTalkBackActivated: () -> Boolean):
    AccessibilityHelper(
        accessibleView = view,
        stringResource = stringResource,
        isTalkBackActivated = isTalkBackActivated
    )
{
    companion object {
        @JvmStatic
        fun create(view: View, stringResource: StringFormatFunction, announcement: String?, isTalkBackActivated: () -> Boolean): ButtonAnnouncementDelegate {
            return ButtonAnnouncementDelegate(view, announcement, stringResource, isTalkBackActivated).also {
                // Constructing the delegate leaves the view's existing delegate in place. This
                // call is what makes the view consult it.
                ViewCompat.setAccessibilityDelegate(view, it)
            }
        }
    }

    /**
     * Starts with the constructor's announcement without announcing. Each later assignment calls
     * announce(), including one to null or to the unchanged value.
     */
    var unlocalizedAnnouncement: String? by object: ObservableProperty<String?>(announcement) {
        override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
            announce()
        }
    }

    init {
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    override fun notifyInfoHandlers(host: View, info: AccessibilityNodeInfoCompat) {
        super.notifyInfoHandlers(host, info)
        // This is set after the inherited handlers run, so services see the button class name even
        // if a handler set another one.
        info.className = Button::class.java.name
    }

    override val title: String?
        get() = unlocalizedAnnouncement?.let { formatString(it) }

    override fun formatString(string: String, vararg args: Any?): String {
        return stringResource.format(string)
    }
}
