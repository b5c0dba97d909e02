/*
 * Describes one dot of a page indicator. It reads the current page and page count from the shared
 * PageIndicatorView on each request, so the spoken text follows page changes.
 */
package form.accessibility

import androidx.appcompat.widget.AppCompatImageView
import app.accessibility3.AccessibilityHelper
import app.ui.StringFormatter
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.views.PageIndicatorView

internal class PageIndicatorAccessibility(
        view: AppCompatImageView,
        private val pageIndicatorView: PageIndicatorView,
        private val pageIndex: Int,
        private val pageLabel: String?) :
        AccessibilityHelper(view, StringFormatter.create(), PageIndicatorActionCheck.instance) {

    private fun currentPage() = pageIndicatorView.currentPage
    private fun pagesCount() = pageIndicatorView.pagesCount

    override val status: String get() {
        // pageIndex is zero-based, so index 1 with five pages reads as "label 2 of 5.".
        return "$pageLabel ${formatString("%s of %s.", pageIndex + 1, pagesCount())}"
    }

    override val hint: String get() {
        // The raw index is compared with currentPage, so both must count from the same base.
        return if (pageIndex == currentPage()) {
            formatString("Selected.")
        } else {
            "${formatString("Not Selected.")} \n ${formatString("Double tap to select.")}"
        }
    }

    override val role: String get() {
        return formatString("button")
    }

    private class PageIndicatorActionCheck : () -> Boolean {
        override fun invoke() = SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled
        companion object {
            val instance = PageIndicatorActionCheck()
        }
    }
}
