package templating

import app.screens.ItemProvider
import app.template.TemplateDataSource
import app.template.TemplatedDataSource
import app.ui.SdkUtils
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.data.field.template.TemplatedList
import com.gardafen.members.sdk.data.field.template.TemplatedListPagination
import org.json.JSONObject
import pagination2.PageNavigator
import pagination2.PaginationControl

object TemplateFactory {
    private const val DEFAULT_KEY = "default"

    /** Items from the list's data set named by the controller, built from its template of the controller's label. */
    fun createDataSource(
        list: TemplatedList,
        controller: ItemProvider,
        transform: ((JSONObject, JSONObject, Int, Int) -> Unit)?
    ): TemplateDataSource = TemplatedDataSource(list, controller.name ?: DEFAULT_KEY, controller.label ?: DEFAULT_KEY, transform)

    /** Pages the items by the screen data's "pagination"; null when the screen has none. */
    fun createPaginationController(screen: Screen, dataSource: TemplateDataSource, controller: ItemProvider): PageNavigator? {
        val json = SdkUtils.getScreenDataValue(screen, "pagination") as? JSONObject ?: return null
        val pagination = TemplatedListPagination.fromJsonOrNull(json) ?: return null
        return PageNavigator(dataSource, pagination, PaginationControl(screen, pagination), controller)
    }
}
