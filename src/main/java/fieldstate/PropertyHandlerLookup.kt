/*
 * Finds the view handler for a property, or null when none exists.
 */
package fieldstate

import android.view.View
import com.gardafen.members.sdk.data.field.FieldProperty

interface PropertyHandlerLookup {
    fun getHandler(property: FieldProperty): FieldPropertyHandler<View, String?>?
}
