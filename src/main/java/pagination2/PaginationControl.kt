/*
 * Looks up the pagination container, the prev and next buttons and the page-text field on a
 * screen, once at construction, using the names in the pagination model. It then shows, hides or
 * retitles them, and each setter does nothing when its field was not found.
 */
package pagination2

import android.view.View
import android.widget.TextView
import app.fields.findField
import app.fields.StringFormats
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.data.field.template.TemplatedListPagination

/**
 * Обёртка над UI-полями пагинации (prev/next/page-text) экрана.
 * Хранит ссылки на поля и умеет их показывать/скрывать и обновлять текст.
 */
class PaginationControl(
    private val screen: Screen,
    private val pagination: TemplatedListPagination,
) {
    private val containerField = screen.findField(pagination.containerName, false)
    private val prevButtonField = screen.findField(pagination.prevButtonName, false)
    private val nextButtonField = screen.findField(pagination.nextButtonName, false)
    private val pageTextField = screen.findField(pagination.pageTextName, false)

    /**
     * Hides the view with GONE and also adds the hidden marker to the field's params, so the field
     * model matches the requested state even when the field has no view yet.
     */
    private fun setFieldVisible(field: Field, visible: Boolean) {
        field.view?.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            field.params.remove("TDFieldOptionHidden")
        } else {
            field.params.add("TDFieldOptionHidden")
        }
    }

    fun setNextVisible(visible: Boolean) {
        nextButtonField?.let { setFieldVisible(it, visible) }
    }

    /**
     * Expects a 1-based page number, as PageNavigator passes currentPage + 1.
     */
    fun setPageText(currentPage: Int) {
        val pageText = StringFormats.localizeOrEmpty("Page %s", currentPage)
        val textView = pageTextField?.view as? TextView

        // Обновляем текст в View (если поле отрисовано)
        if (textView != null) {
            textView.text = pageText
        }

        // Обновляем title в модели поля
        pageTextField?.title = pageText
    }

    fun setPrevVisible(visible: Boolean) {
        prevButtonField?.let { setFieldVisible(it, visible) }
    }

    fun setContainerVisible(visible: Boolean) {
        containerField?.let { setFieldVisible(it, visible) }
    }
}
