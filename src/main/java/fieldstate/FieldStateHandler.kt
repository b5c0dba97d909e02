/*
 * Receives a batch of field states; entries may be null.
 */
package fieldstate

import com.gardafen.members.sdk.data.field.FieldState

interface FieldStateHandler {
    fun handleStates(states: List<FieldState?>)
}
