/*
 * Turns a message room's JSON configuration into permission flags and an optional list of allowed
 * file types. Each flag arrives as an integer, and only 1 counts as true. The writing, photo
 * library and camera keys default to allowed when absent, while the hidden-input key defaults to
 * not hidden.
 */
package com.gardafen.members.sdk.data.message

import app.json.JsonConverter
import org.json.JSONObject

data class MessageRoomConfig(
    val isWritingAllowed: Boolean,
    val isPhotoLibraryAllowed: Boolean,
    val isCameraAllowed: Boolean,
    val isInputHidden: Boolean,
    val allowedFileTypes: List<String>?
) {
    companion object Factory : JsonConverter<MessageRoomConfig> {
        /**
         * Public, unlike the other keys, so callers can find this object inside a larger payload
         * before passing it to fromJson.
         */
        const val CONFIGURATION_KEY = "configuration"
        private const val ALLOW_WRITING_KEY = "allow_writing"
        private const val ALLOW_PHOTO_LIBRARY_KEY = "allow_photo_library"
        private const val ALLOW_CAMERA_KEY = "allow_camera"
        private const val IS_INPUT_HIDDEN_KEY = "is_input_hidden"
        private const val ALLOW_FILE_TYPES_KEY = "allow_file_types"

        override fun fromJson(rawData: JSONObject): MessageRoomConfig {
            with(rawData) {
                // A missing key gives the default 1, so writing is allowed; any other number, such
                // as 0 or 2, gives false.
                val isWritingAllowed = optInt(ALLOW_WRITING_KEY, 1) == 1
                val isPhotoLibraryAllowed = optInt(ALLOW_PHOTO_LIBRARY_KEY, 1) == 1
                val isCameraAllowed = optInt(ALLOW_CAMERA_KEY, 1) == 1
                val isInputHidden = optInt(IS_INPUT_HIDDEN_KEY, 0) == 1
                // A missing or non-array value leaves the list null, which differs from an empty
                // list produced by an array with no usable items.
                val fileTypes = optJSONArray(ALLOW_FILE_TYPES_KEY)?.let { array ->
                    val allowedFileTypes = mutableListOf<String>()
                    for (index in 0 until array.length()) {
                        val item = array.opt(index)
                        // Non-string items are kept as their toString text, so the number 5
                        // becomes "5"; an item is skipped only when opt returns null.
                        val fileTypeName = (item as? String)
                            ?: if (item == null) null else item.toString()

                        if (fileTypeName != null)
                            allowedFileTypes += fileTypeName
                    }
                    allowedFileTypes
                }
                return MessageRoomConfig(
                    isWritingAllowed,
                    isPhotoLibraryAllowed,
                    isCameraAllowed,
                    isInputHidden,
                    fileTypes
                )
            }
        }
    }
}
