/*
 * Paginates a reverse-scrolling list. Its next-page request is the stored pagination data with
 * null entries filtered out, and paging stops once that data has no usable record_id. applyJson
 * and appendPage both recompute the finished flag, which buildNextPageRequest checks first.
 */
package pagination

import android.content.Context
import android.view.ViewGroup
import app.fields.filter
import app.fields.putAllIfNotNull
import com.gardafen.members.sdk.views.ScreenScrollView
import org.json.JSONObject

/**
 * AbstractPaginator for orientation [AbstractPaginator.ScrollOrientation.REVERSE].
 */
class ReversePaginator(scrollView: ScreenScrollView, paginationListener: RefreshableScreen, itemsContainer: ViewGroup, context: Context) : AbstractPaginator(scrollView, VISIBLE_DISTANCE, AbstractPaginator.ScrollOrientation.REVERSE, paginationListener, itemsContainer, context) {
    private val paginationState = ScrollListener()

    init {
        attachScrollListener()
    }

    private fun updateHasMore(json: JSONObject?) {
        var lastId: Int? = null

        if (json != null) {
            // optInt gives -1 for a missing or non-numeric value, so a record_id of -1 also counts
            // as absent and ends paging.
            val recordId = json.optInt("record_id", -1)
            if (recordId != -1) {
                lastId = recordId
            }
        }

        // the next page is requested only when the record id is present
        finished = lastId == null
    }

    private fun filterRecord(json: JSONObject?): JSONObject? {
        var json = json
        if (json != null) {
            json = json.filter { key -> !isNull(key) }
        }
        return json
    }

    override fun applyJson(json: JSONObject?) {
        updateHasMore(json)
        // finished is set before the superclass handles the data, so it reflects the incoming
        // page.
        super.applyJson(json)
    }

    fun appendPage(paginationData: JSONObject) {
        // With no stored data nothing is merged, and updateHasMore(null) then marks pagination
        // finished.
        json?.putAllIfNotNull(paginationData)

        updateHasMore(json)
    }

    /**
     * Returns the current pagination data without null values as the next page request,
     * or null when pagination is finished.
     */
    override fun buildNextPageRequest(): JSONObject? {
        var json: JSONObject? = null

        if (!this.finished) {
            json = filterRecord(this.json)
        }

        return json
    }

    /**
     * The same listener instance is returned on every call.
     */
    override fun createScrollListener(): ScrollListener {
        return paginationState
    }

    companion object {
        private const val VISIBLE_DISTANCE = 200
    }
}
