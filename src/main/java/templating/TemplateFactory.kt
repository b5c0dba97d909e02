/*
 * createDataSource wraps the typed transform in the untyped callback TemplatedDataSource calls;
 * its casts throw ClassCastException if that callback gets anything else.
 * createPaginationController pairs that data source with a PaginationControl in a PageNavigator,
 * so the data source must be built first.
 */
package templating

import app.json.fromJsonOrNull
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

/** Builds a templated list's data source and its pager for a screen. */
object TemplateFactory {
    /** The provider's name picks the data set, its label the field template. */
    fun createDataSource(
        list: TemplatedList,
        provider: ItemProvider,
        transform: (JSONObject, JSONObject, Int, Int) -> Unit
    ): TemplateDataSource = TemplatedDataSource(list, provider.name ?: "default", provider.label ?: "default") { item, field, index, count ->
        transform(item as JSONObject, field as JSONObject, index as Int, count as Int)
    }

    /** A pager when the screen data holds "templated_list_pagination", else null (every item shows). */
    fun createPaginationController(screen: Screen, dataSource: TemplateDataSource, provider: ItemProvider): PageNavigator? {
        // A missing key, or a value that isn't a JSONObject, yields no pager rather than an error.
        val json = SdkUtils.getScreenDataValue(screen, "templated_list_pagination") as? JSONObject ?: return null
        // A JSONObject that doesn't map onto TemplatedListPagination also yields null.
        val pagination = json.fromJsonOrNull<TemplatedListPagination>() ?: return null
        return PageNavigator(dataSource, pagination, PaginationControl(screen, pagination), provider)
    }
}
