/*
 * Handles a field action event together with its states; the list and its entries may be null.
 */
package fieldstate

import com.gardafen.members.sdk.data.field.FieldActionEvent
import com.gardafen.members.sdk.data.field.FieldActionEventState

interface FieldActionHandler {
    fun onFieldAction(event: FieldActionEvent, states: List<FieldActionEventState?>?)
}
