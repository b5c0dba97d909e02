package app.screens

import com.gardafen.members.sdk.views.FieldView

/**
 * Predicate that is true only when the value is a FieldView; null gives false.
 */
object SdkViewFilter : (Any?) -> Boolean {
    override fun invoke(it: Any?): Boolean {
        return it is FieldView
    }

}
