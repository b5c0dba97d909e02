/*
 * Base for message items whose equality and hash use only id, which subclasses assign after
 * construction; other types fall back to identity.
 */
package com.gardafen.members.sdk.data.message

import org.json.JSONObject

open class TDMessageBase(
        open val rawData: JSONObject
) {
    var id: String = ""
    open var updatedAt: String? = null
    var viewed: Boolean = false

    override operator fun equals(other: Any?): Boolean {
        return if (other is TDMessageBase) {
            this.id == (other).id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
