/*
 * Predicate that matches a Field whose name is exactly "searchBy".
 */
package app.screens

import com.gardafen.members.sdk.data.Field

object SearchByFilter : (Field) -> Boolean {
    override fun invoke(it: Field): Boolean {
        return it.name == "searchBy"
    }

}
