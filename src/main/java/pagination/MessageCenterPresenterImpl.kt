package pagination

import android.content.Context
import android.view.ViewGroup
import com.gardafen.members.sdk.views.ScreenScrollView
import org.json.JSONException
import org.json.JSONObject
import app.ui.Logger2

/**
 * AbstractPaginator for MessageCenter items.
 * Simply loads next page if last page is not reached and disables paging otherwise.
 *
 * @param scrollView scroll view to apply scroll listener and scroll behavior
 * @param paginationListener listener to do actual loading
 * @param itemsContainer layout container to apply scroll behavior on
 */
class MessageCenterPresenterImpl(
        scrollView: ScreenScrollView,
        paginationListener: RefreshableScreen,
        itemsContainer: ViewGroup,
        context: Context
) : AbstractPaginator(scrollView,
                      VISIBLE_ITEM_DISTANCE,
                      AbstractPaginator.ScrollOrientation.DEFAULT,
                      paginationListener,
                      itemsContainer,
                      context) {

    /**
     * The same listener instance is returned on every call.
     */
    private val paginationState = ScrollListener()

    override fun createScrollListener(): ScrollListener {
        return paginationState
    }
    /**
     * Builds page parameters based on previous pagination data.
     */
    override fun buildNextPageRequest(): JSONObject? {
        val parameters = JSONObject()

        // With no previous data, an empty request is returned and finished is left unchanged.
        this.json?.let { json ->
            val pages = json.optInt("total_pages")
            // optInt yields 0 for a missing key, so missing both "page" and "total_pages" counts
            // as finished.
            val currentPage = json.optInt("page")

            // all message center items are loaded when current page equals total pages
            finished = pages == currentPage
            // Example: page 2 of 5 requests page 3 with per_page 10.
            val nextPageIndex = currentPage + 1

            try {
                parameters.put("page", nextPageIndex)
                parameters.put("per_page", PAGE_SIZE)
            } catch (e: JSONException) {
                // On failure the request is returned with whatever was put before the error.
                Logger2.logError(this, e.message)
            }
        }

        return parameters
    }

    companion object {
        private const val PAGE_SIZE = 10
        private const val VISIBLE_ITEM_DISTANCE = 400
    }
}
