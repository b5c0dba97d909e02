/*
 * Predicate that matches a Field whose name is exactly "currentLocation.radius".
 */
package app.screens

import com.gardafen.members.sdk.data.Field

object CurrentLocationRadiusFilter : (Field) -> Boolean {
    override fun invoke(it: Field): Boolean {
        return it.name == "currentLocation.radius"
    }

}
