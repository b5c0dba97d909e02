/*
 * Applies field states to a set of views fetched on demand. handleStates keeps the non-empty
 * states, fetches the views once, and for each state selects the views carrying any of its tags. A
 * FieldHost view gets the first chance to apply each property itself; what it declines, or every
 * property for other views, goes to a handler looked up by property type. Properties with no
 * handler are logged and skipped.
 */
package fieldstate

import android.view.View
import app.fields.getBooleanTag
import app.fields.hasAnyTag
import app.ui.ErrorDisplay
import app.ui.logDebug
import app.ui.logError
import com.gardafen.members.sdk.data.field.FieldProperty
import com.gardafen.members.sdk.data.field.FieldState

open class FieldStateApplier(
    private val getViews: () -> Set<View>,
    private val propertyDefaultHandlersProvider: PropertyHandlerLookup
) : FieldStateHandler {
    private fun applyStateToViews(set: Set<View>, fieldState: FieldState) {
        if (fieldState.isNotEmpty) {
            logDebug(this, "Filtering views by Property aware Tag.")

            val list = mutableListOf<View>()
            for (view in set) {
                // Error-aware views may be skipped unless they are flagged and currently in error status
                if (view.hasAnyTag(fieldState.tags) && (view !is ErrorDisplay
                            || !fieldState.skipIfNotErrorStatus || !view.getBooleanTag() || !view.isValid())
                ) {
                    // Example: under a state with skipIfNotErrorStatus set, a tagged ErrorDisplay
                    // whose boolean tag is true and whose isValid() is true is left out; the same
                    // view with isValid() false is added.
                    list.add(view)
                }
            }
            for (view in list) {
                if (view is FieldHost) {
                    val fieldHost = view

                    logDebug(this, "Applying properties to IFieldPropertyAware view.")

                    val properties = fieldState.properties

                    val arrayList2 = mutableListOf<FieldProperty>()
                    for (property in properties) {
                        // A false return means the host did not consume the property, so it falls
                        // back to the default handler below.
                        if (!fieldHost.applyProperty(property)) {
                            arrayList2.add(property)
                        }
                    }
                    applyProperties(fieldHost, arrayList2)
                } else {
                    applyProperties(view, fieldState.properties)
                }
            }
        }
    }

    /**
     * Subclasses can override this fallback; each property is matched to a handler by type and
     * receives the property's value and data, and an empty list does nothing.
     */
    protected open fun applyProperties(view: View, properties: List<FieldProperty>) {
        if (properties.isNotEmpty()) {
            logDebug(this, "Applying properties with default handlers.")
            for (property in properties) {
                val handler = propertyDefaultHandlersProvider.getHandler(property)
                if (handler != null) {
                    handler.apply(view, property.value, property.data)
                } else {
                    logError(this, "Unable to find handler for property")
                }
            }
        }
    }

    override fun handleStates(states: List<FieldState?>) {
        logDebug(this, "Filtering non empty states. States list size ${states.size}.")
        val list = mutableListOf<FieldState>()
        for (fieldState in states) {
            // A null state throws here.
            if (fieldState!!.isNotEmpty) {
                list.add(fieldState)
            }
        }
        if (list.isEmpty()) {
            return
        }
        // Fetched once per call and only after the early return, so the supplier is not invoked
        // when no state needs applying.
        val set = getViews()
        logDebug(this, "Handling states. States list size: ${states.size}, views list size: ${set.size}.")
        for (fieldState in list) {
            applyStateToViews(set, fieldState)
        }
    }

    /**
     * Same constructor with the arguments swapped, letting callers pass the lookup first and the
     * view supplier as a trailing lambda.
     */
    constructor(provider: PropertyHandlerLookup, getViews: () -> Set<View>) : this(getViews, provider)
}
