/*
 * Triggers load-more paging for a scroll view. A scroll listener measures the distance left to the
 * loading edge; when that distance drops below the threshold and is shrinking, the listener asks
 * the subclass for the next request, shows a spinner in the container and passes the request to
 * loadNextPage. Results come back through applyJson, which removes the spinner. markFinished stops
 * further loads, and resetWith allows them again.
 */
package pagination

import res.DimenIds

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import com.gardafen.members.sdk.views.ScreenScrollView
import com.gardafen.members.sdk.views.spinner.ProgressSpinner

import org.json.JSONObject

abstract class AbstractPaginator(
    private val scrollView: ScreenScrollView,
    private val threshold: Int,
    private val scrollOrientation: ScrollOrientation,
    private val paginationListener: RefreshableScreen,
    private val container: ViewGroup?,
    private val context: Context
) {
    enum class ScrollOrientation { DEFAULT, REVERSE }

    inner class ScrollListener : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            val lastChild: View = scrollView.getChildAt(scrollView.childCount - 1)
            // Remaining distance to the edge toward which new pages are loaded
            val scroll = when (scrollOrientation) {
                // For example, a last child bottom of 2000, a height of 800 and a scrollY of 1000
                // leave 200 pixels.
                ScrollOrientation.DEFAULT -> lastChild.bottom - (scrollView.height + scrollView.scrollY)
                ScrollOrientation.REVERSE -> scrollView.scrollY
            }

            // True when the distance shrank since the previous event. For example, 300 after 450
            // counts, and 450 after 300 does not; because lastScrollY starts at 0, a non-negative
            // first reading never counts.
            val scrolledUp = scroll < lastScrollY
            if (scroll < threshold && scrolledUp && !finished) {
                val request = buildNextPageRequest()
                // Checked again because the subclass can set finished while building the request;
                // if it does, no spinner is shown and no load starts.
                if (!finished) {
                    showSpinner()
                    paginationListener.loadNextPage(request)
                }
            }
            lastScrollY = scroll
        }
    }

    companion object

    private var lastScrollY = 0
    private var spinner: ProgressSpinner? = null

    protected var finished = false
    var json: JSONObject? = null

    fun markFinished() {
        finished = true
        removeSpinner()
    }

    fun hideSpinner() {
        removeSpinner()
    }

    private fun showSpinner() {
        // Keeps at most one spinner. A spinner is stored only when a container exists.
        if (spinner != null) return
        val newSpinner = ProgressSpinner(context)
        val spinnerSizePx: Int = context.resources.getDimensionPixelSize(DimenIds.spinnerSize)
        val spinnerMarginPx: Int = context.resources.getDimensionPixelSize(DimenIds.spinnerMargin)
        val layoutParams = LinearLayout.LayoutParams(spinnerSizePx, spinnerSizePx).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setMargins(0, spinnerMarginPx, 0, spinnerMarginPx)
        }
        newSpinner.layoutParams = layoutParams
        container?.let {
            container.addView(
                newSpinner,
                if (scrollOrientation == ScrollOrientation.DEFAULT) container.childCount - 1 else 0
            )
            spinner = newSpinner
        }
    }

    private fun removeSpinner() {
        spinner?.let {
            container?.removeView(it)
            spinner = null
        }
    }

    fun attachScrollListener() {
        val listener = createScrollListener()
        // Removing before adding prevents a double registration only if createScrollListener
        // returns the same instance each time; detach has the same requirement.
        scrollView.viewTreeObserver.removeOnScrollChangedListener(listener)
        scrollView.viewTreeObserver.addOnScrollChangedListener(listener)
    }

    fun detachScrollListener() {
        scrollView.viewTreeObserver.removeOnScrollChangedListener(createScrollListener())
    }

    abstract fun buildNextPageRequest(): Any?
    abstract fun createScrollListener(): ViewTreeObserver.OnScrollChangedListener

    open fun applyJson(json: JSONObject?) {
        this.json = json
        removeSpinner()
    }

    /**
     * Unlike applyJson, this leaves any shown spinner in place.
     */
    fun resetWith(json: JSONObject) {
        finished = false
        this.json = json
    }
}
