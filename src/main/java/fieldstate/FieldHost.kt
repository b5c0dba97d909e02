/*
 * A view implements this to take some field properties on itself, one property per call.
 */
package fieldstate

import com.gardafen.members.sdk.data.field.FieldProperty

/** A view that applies some field properties itself; returns true for those it handled. */
interface FieldHost {
    fun applyProperty(property: FieldProperty): Boolean
}
