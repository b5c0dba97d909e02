/*
 * Chat screen whose isOpen returns true unless the screen data object sets chat_closed to true; a
 * null screen counts as open.
 */
package app.screens

import com.gardafen.members.sdk.data.Screen
import org.json.JSONObject

open class QuickbloxChatScreen : ChatScreen() {
    companion object {
        @JvmStatic
        fun isOpen(screen: Screen?): Boolean =
            (screen?.data?.get(Screen.SCREEN_DATA_KEY) as? JSONObject)?.optBoolean("chat_closed") != true
    }
}
