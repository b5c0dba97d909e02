package app.screens

import com.gardafen.members.sdk.data.Field

/**
 * Predicate that matches a Field whose name is exactly "zipcode.radius".
 */
object ZipcodeRadiusFilter : (Field) -> Boolean {
    override fun invoke(it: Field): Boolean {
        return it.name == "zipcode.radius"
    }

}
