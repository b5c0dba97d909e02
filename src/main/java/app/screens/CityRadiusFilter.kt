/*
 * Predicate that matches a Field whose name is exactly "city.radius".
 */
package app.screens

import com.gardafen.members.sdk.data.Field

object CityRadiusFilter : (Field) -> Boolean {
    override fun invoke(it: Field): Boolean {
        return it.name == "city.radius"
    }

}
