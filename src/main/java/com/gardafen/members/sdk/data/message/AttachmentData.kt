/*
 * Wraps one attachment's raw JSON and reads its type, URL, description, extension, size, display
 * name and optional action into properties once, at construction.
 */
package com.gardafen.members.sdk.data.message

import app.ui.ScreenParser
import com.gardafen.members.sdk.data.Action
import org.json.JSONObject

/**
 * As a data class, equals, hashCode and copy use only rawObject, because it is the sole
 * constructor property.
 */
data class AttachmentData (
    private val rawObject : JSONObject?
) {
    /**
     * A null rawObject makes every property here null; with a non-null object, optString yields ""
     * for a missing key, never null.
     */
    val type: String?               = rawObject?.optString(TYPE_KEY)
    val url: String?                = rawObject?.optString(URL_KEY)
    val description: String?        = rawObject?.optString(DESCRIPTION_KEY)
    val attachmentExtension: String? = rawObject?.optString(MESSAGE_ATTACHMENT_EXTENSION)
    /**
     * optInt returns 0 when the key is missing or not numeric, so 0 does not prove an empty file.
     */
    val fileSizeBytes: Int?          = rawObject?.optInt(FILE_SIZE_KEY)
    val displayName: String?         = rawObject?.optString(DISPLAY_FILENAME)
    /**
     * parseAction is called even when rawObject or its action object is absent, in which case it
     * is passed null.
     */
    val action: Action?              = ScreenParser.parseAction(rawObject?.optJSONObject(ACTION_KEY))

    companion object {
        const val SINGLE_ATTACHMENT_KEY     = "attachment"
        const val ATTACHMENTS_KEY           = "attachments"
        const val TYPE_KEY                  = "type"
        const val URL_KEY                   = "url"
        const val DESCRIPTION_KEY           = "description"
        const val MESSAGE_ATTACHMENT_EXTENSION = "messageAttachmentExtension"
        const val FILE_SIZE_KEY             = "fileSize"
        const val DISPLAY_FILENAME          = "displayFilename"
        const val ACTION_KEY                = "action"
        const val ATTACHMENT_TYPE_IMAGE     = "preview"
        const val ATTACHMENT_TYPE_DOCUMENT  = "document"
    }
}
