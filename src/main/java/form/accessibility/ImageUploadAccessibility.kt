/*
 * Describes an image upload slot for accessibility. The hint changes once the frame shows a
 * preview, and the title numbers the slot among the expected images.
 */
package form.accessibility

import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.views.ImageLoadingFrame

internal class ImageUploadAccessibility(
        view: ImageLoadingFrame,
        private val imageIndex: Int,
        private val imageCount: Int) :
        AccessibilityHelper(view, StringFormatter.create(), ImageUploadActionCheck.instance) {

    override val hint: String get() {
        return if ((accessibleView as ImageLoadingFrame).isPreview()) {
            "${formatString("button, populated.")} \n ${formatString("Double tap to edit.")}"
        } else {
            "${formatString("button")} \n ${formatString("Double tap to activate.")}"
        }
    }

    override val title: String? get() {
        // An index above the count is read as an optional extra slot. For example, index 4 with
        // count 3 gives "Upload image 4. Optional.", while 2 of 3 gives "Upload image 2 of 3.".
        return if (imageIndex > imageCount) {
            formatString("Upload image %s. Optional.", imageIndex)
        } else {
            formatString("Upload image %s of %s.", imageIndex, imageCount)
        }
    }

    private class ImageUploadActionCheck : () -> Boolean {
        /**
         * Reports true only while the voice assistant is enabled and SdkCore.enabled is false.
         */
        override fun invoke() = SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled
        companion object {
            val instance = ImageUploadActionCheck()
        }
    }
}
