/*
 * Splits a template data source's items into fixed-size pages and shows one page at a time in an
 * item provider. Item count, page size and page count are read once at construction. Each page
 * change goes through setPage, which clamps the index, pushes that page's items and then refreshes
 * the page text and prev/next buttons through PaginationControl.
 */
package pagination2

import app.screens.ItemProvider
import app.template.TemplateDataSource
import com.gardafen.members.sdk.data.field.template.TemplatedListPagination
import java.lang.ref.WeakReference
import kotlin.math.ceil

/**
 * Управляет пагинацией списка полей.
 * Хранит текущую страницу и перестраивает список полей при переходе.
 * Обновляет элементы управления через [PaginationControl] и реализует [PageNavigation].
 */
class PageNavigator(
    private val fieldBuilder: TemplateDataSource,
    private val paginationModel: TemplatedListPagination,
    private val paginationControl: PaginationControl,
    controller: ItemProvider
) : PageNavigation {

    /**
     * Held weakly: if the provider is gone, page changes still update the controls but push no
     * items.
     */
    private val controllerRef = WeakReference(controller)
    private val totalFields = fieldBuilder.getItems().size
    private val pageSize = paginationModel.perPage
    /**
     * Rounds up, so 25 items at 10 per page give 3 pages, and an empty source gives 0 pages.
     */
    private val totalPages = ceil(totalFields.toDouble() / perPage).toInt()
    private var currentPage = 0

    private val hasNext get() = currentPage < totalPages - 1
    private val hasPrevious get() = currentPage > 0

    /**
     * Only the controls are updated here; no items are pushed until the first setPage call.
     */
    init {
        paginationControl.setContainerVisible(totalPages > 1)
        updateControls()
    }

    private fun refresh() {
        pushFieldsToController()
        updateControls()
    }

    private fun updateControls() {
        paginationControl.setPageText(currentPage + 1)
        paginationControl.setPrevVisible(hasPrevious)
        paginationControl.setNextVisible(hasNext)
    }

    private fun pushFieldsToController() {
        val controller = controllerRef.get() ?: return
        controller.setItems(fieldBuilder.getRange(pageRange))
    }

    override fun goToPage(index: Int) {
        // Takes an item index, not a page index: with 10 per page, item 25 maps to page 2.
        val pageIndex = index / perPage
        if (pageIndex in 0 until totalPages) {
            setPage(pageIndex)
        }
    }

    override val pageRange: IntRange
        get() {
            val startIndex = currentPage * paginationModel.perPage
            // Clipped to the item count: 25 items at 10 per page on page 2 give 20..24, and with
            // no items the range is 0..-1, which is empty.
            val endIndex = minOf((currentPage + 1) * paginationModel.perPage, totalFields) - 1
            return startIndex..endIndex
        }

    val perPage: Int
        get() = pageSize

    override fun nextPage(): Boolean = if (hasNext) {
        setPage(currentPage + 1)
        true
    } else false

    override fun previousPage(): Boolean = if (hasPrevious) {
        setPage(currentPage - 1)
        true
    } else false

    fun getCurrentPage(): Int = currentPage

    fun getPageCount(): Int = totalPages

    fun setPage(page: Int) {
        // The upper bound is kept at 0 or more so coerceIn still gets a valid range when there are
        // no pages.
        currentPage = page.coerceIn(0, maxOf(totalPages - 1, 0))
        refresh()
    }
}
