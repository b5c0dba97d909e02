/*
 * Picks the field action states whose event matches an incoming action and forwards all their
 * field states, flattened in list order, to the state handler. A null list is ignored, while an
 * empty or unmatched list still forwards an empty list.
 */
package fieldstate

import app.fields.isMeaningfulValue
import app.ui.logDebug
import com.gardafen.members.sdk.data.field.FieldActionEvent
import com.gardafen.members.sdk.data.field.FieldActionEventState
import com.gardafen.members.sdk.data.field.FieldState

class FieldActionFilter(private val fieldStateHandler: FieldStateHandler) : FieldActionHandler {
    /**
     * Events match when equal, or when they share a type and the stored state's event has no
     * meaningful value, so a value-less state acts as a wildcard for its type.
     */
    private fun isSameEvent(fieldActionEvent: FieldActionEvent, fieldActionEvent2: FieldActionEvent): Boolean {
        return fieldActionEvent == fieldActionEvent2 || (fieldActionEvent.type == fieldActionEvent2.type
                && !fieldActionEvent.value.isMeaningfulValue())
    }

    override fun onFieldAction(event: FieldActionEvent, list: List<FieldActionEventState?>?) {
        logDebug(this, "Called handleActionEvent.")
        logDebug(this, "Filtering states by event: " + event + ". Event states size: " + list?.size + '.')
        if (list != null) {
            val arrayList = ArrayList<FieldActionEventState>()
            for (fieldActionEventState in list) {
                // Elements must be non-null; a null entry throws NullPointerException here.
                if (isSameEvent(fieldActionEventState!!.event, event)) {
                    arrayList.add(fieldActionEventState)
                }
            }
            val arrayList2 = ArrayList<FieldState?>()
            val it = arrayList.iterator()
            while (it.hasNext()) {
                arrayList2.addAll(it.next().states)
            }
            fieldStateHandler.handleStates(arrayList2)
        }
    }
}
