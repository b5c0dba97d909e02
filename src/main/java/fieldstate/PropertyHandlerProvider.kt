/*
 * Maps a field property to the view handler registered for its type. The lookup scans the handler
 * list in order and returns the first handler whose type equals the property's, or null if none
 * does, which the state applier logs as an error. createProvider builds the default list of
 * fourteen handlers.
 */
package fieldstate

import app.field.handlers.AccessibilityVisibilityHandler
import app.field.handlers.ClearInputHandler
import app.field.handlers.EnabledHandler
import app.field.handlers.ErrorStatusHandler
import app.field.handlers.FocusAccessibilityHandler
import app.field.handlers.ResetActionEventStatesHandler
import app.field.handlers.ResetLayoutHandler
import app.field.handlers.TextColorHandler
import app.field.handlers.TextHandler
import app.field.handlers.UpdateAccessibilityHandler
import app.field.handlers.UpdateActionEventStatesHandler
import app.field.handlers.UpdateActionHandler
import app.field.handlers.UpdateLayoutHandler
import app.field.handlers.VisibilityHandler
import android.view.View
import com.gardafen.members.sdk.data.field.FieldProperty

class PropertyHandlerProvider(private val handlers: List<FieldPropertyHandler<View, String?>>) : PropertyHandlerLookup {

    override fun getHandler(property: FieldProperty): FieldPropertyHandler<View, String?>? {

        // Linear search; if two handlers share a type, the earlier one in the list wins, so list
        // order sets precedence.
        return handlers.find { it.type == property.type }
    }

    companion object {
        fun createProvider(): PropertyHandlerLookup {
            val handlers = ArrayList<FieldPropertyHandler<View, String?>>()
            handlers.add(EnabledHandler())
            handlers.add(VisibilityHandler())
            handlers.add(TextHandler())
            handlers.add(TextColorHandler())
            handlers.add(AccessibilityVisibilityHandler())
            handlers.add(FocusAccessibilityHandler())
            handlers.add(ErrorStatusHandler())
            handlers.add(UpdateAccessibilityHandler())
            handlers.add(UpdateActionHandler())
            handlers.add(UpdateActionEventStatesHandler())
            handlers.add(ResetActionEventStatesHandler())
            handlers.add(UpdateLayoutHandler())
            handlers.add(ResetLayoutHandler())
            handlers.add(ClearInputHandler())
            // Each call builds a new list and provider; nothing is cached.
            return PropertyHandlerProvider(handlers)
        }
    }
}
