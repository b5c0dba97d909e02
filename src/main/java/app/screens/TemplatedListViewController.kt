/*
 * Screen that builds a paged list of fields from a "templated_list" entry in the screen data and
 * splices those fields into the screen's field list and view container at a configured anchor.
 * When a screen is set, the entry is parsed, a data source and page navigator are created, and the
 * fields for the current page range are inserted before the base screen handles the screen.
 * setItems swaps in new items: it first strips the fields and views carrying this list's label,
 * then inserts the new ones at the same anchor. Actions either store a selected item's request
 * data in shared state or move between pages.
 */
package app.screens

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.iterator
import app.json.fromJsonOrNull
import app.screens2.BaseScreen
import app.template.TemplateDataSource
import app.ui.SdkUtils
import app.ui.collectNestedViews
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.NavigationDirection
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.data.field.template.TemplatedList
import fieldstate.FieldStateApplier
import fieldstate.FieldStateHandler
import org.json.JSONObject
import pagination2.PageNavigator
import resources.ResourceIds
import templating.TemplateFactory

open class TemplatedListViewController : BaseScreen(), ItemProvider {
    companion object {
    }

    /**
     * The label identifies which fields and views belong to this list, and setItems removes
     * everything that matches it before inserting.
     */
    override fun getLabel(): String? = "default"

    open val type: String? = "default"

    /**
     * The name follows type, so a subclass that overrides type also changes the name.
     */
    override fun getName(): String? = type

    /**
     * Set only by loadTemplatedList. While it stays null, findInsertIndex appends at the end of
     * the field list.
     */
    protected var templatedList: TemplatedList? = null
        private set

    protected var paginationController: PageNavigator? = null
        private set

    private var itemProvider: TemplateDataSource? = null

    override fun createStateHandlers(): FieldStateHandler {
        // The view provider is passed as a function reference rather than a fixed set, so the
        // applier can collect views that were added later.
        return FieldStateApplier(::provideViewsForFieldStateHandler, createDefaultStateHandlersProvider())
    }

    protected open fun provideViewsForFieldStateHandler(): MutableSet<View> {
        // A HashSet removes views that are reachable both through the screen fields and through
        // valdaLor.
        val views = HashSet<View>()
        views.addAll(screen.fields.flatMap { it.collectNestedViews() })
        views.addAll(valdaLor.values.flatMap { it.allViews })
        return views
    }

    override fun onScreenSet(screen: Screen?) {
        // The order matters: templatedList must be loaded before insertExtraFields computes its
        // anchor, and the fields must be in place before the base screen handles the screen.
        if (screen == null) return
        loadTemplatedList(screen)
        insertExtraFields(screen)
        super.onScreenSet(screen)
    }

    override fun setItems(items: List<*>) {
        val fields = items.filterIsInstance<Field>()
        // Old items are removed before any index is computed, so that both indices point at the
        // positions left after the removal.
        filterSelectedFields()
        removeSelectedViews()
        val fieldIndex: Int = findInsertIndex(screen)
        val viewIndex: Int = findInsertViewIndex(screen) ?: -1
        screen.fields.addAll(fieldIndex, fields)
        addValdaLor(viewIndex, fields)
    }

    /**
     * For fields [a, b, c] and an anchor on "b", BELOW gives 2 and any other alignment gives 1. A
     * missing anchor field, or no position at all, gives 3, which means the end of the list.
     */
    protected open fun findInsertIndex(screen: Screen): Int {
        templatedList?.position?.run {
            val index = screen.fields.indexOfFirst { it.name == fieldName }
            if (index != -1) {
                return when (alignment) {
                    TemplatedList.Position.Alignment.BELOW -> index + 1
                    else -> index
                }
            }
        }
        return screen.fields.size
    }

    protected open fun findInsertViewIndex(screen: Screen): Int? {
        val index: Int = findInsertIndex(screen)
        // The target is the field that will follow the inserted ones. When the insertion point is
        // the end of the list there is no such field, so the method returns null and the caller
        // appends the views.
        val targetField = screen.fields.getOrNull(index) ?: return null
        val targetView = targetField.view ?: return null
        val index1 = container?.indexOfChild(targetView) ?: return null
        return index1.takeIf { it >= 0 }
    }

    private fun loadTemplatedList(screen: Screen) {
        val value = SdkUtils.getScreenDataValue(screen, "templated_list")
        // The entry may be raw JSON or an already parsed TemplatedList. A parse failure or any
        // other type leaves all earlier state unchanged.
        val list = when (value) {
            is JSONObject -> value.fromJsonOrNull<TemplatedList>()
            is TemplatedList -> value
            else -> null
        } ?: return
        // The data source is created first because the pagination controller is built on top of
        // it.
        val dataSource = TemplateFactory.createDataSource(list, this, ::convert)
        templatedList = list
        itemProvider = dataSource
        paginationController = TemplateFactory.createPaginationController(screen, dataSource, this)
    }

    private fun insertExtraFields(screen: Screen) {
        val index = findInsertIndex(screen)
        // Without a data source the list is empty and nothing is inserted. Null items are dropped.
        val extraFields = itemProvider?.getRange(paginationController?.pageRange).orEmpty().filterNotNull()
        screen.fields?.addAll(index, extraFields)
    }

    /**
     * With a start index of 4 and three fields, the views go to indices 4, 5 and 6.
     */
    private fun addValdaLor(firstViewIndex: Int, fields: List<Field>) {
        val container = container ?: return
        fields.forEachIndexed { index, field ->
            // a negative start index means the views are appended
            addFieldView(container, if (firstViewIndex < 0) -1 else index + firstViewIndex, field)
        }
    }

    private fun addFieldView(container: ViewGroup, index: Int, field: Field) {
        val view = findViewForField(field)
        // A view that already has a parent cannot be added again, because ViewGroup.addView throws
        // for such a child, so that case also takes the default path.
        if (view == null || view.parent != null) {
            return addDefaultFieldView(container, index, field)
        }
        container.addView(view, index)
    }

    protected open fun findViewForField(field: Field): View? = valdaLor[field.name]

    override fun onAction(action: Action?, field: Field?) {
        when (action?.value) {
            "onTemplatedListItemSelected" -> onItemSelected(field)
            "nextPaginationPage" -> navigatePagination(NavigationDirection.FORWARD)
            "previousPaginationPage" -> navigatePagination(NavigationDirection.BACKWARD)
            else -> super.onAction(action, field)
        }
    }

    private fun navigatePagination(direction: NavigationDirection) {
        val controller = paginationController ?: return
        // Each call returns whether the page actually changed.
        val canScroll = when (direction) {
            NavigationDirection.FORWARD -> controller.nextPage()
            NavigationDirection.BACKWARD -> controller.previousPage()
        }
        // The scroll is posted to the view's message queue, and it happens only when the page
        // changed.
        if (canScroll) scrollView.post { scrollView.smoothScrollTo(0, 0) }
    }

    /**
     * Open so that subclasses can react to a selection differently.
     */
    protected open fun onItemSelected(field: Field?) {
        loadSelectedData(field)
    }

    private fun loadSelectedData(field: Field?) {
        if (field == null) return
        val dataModel = SdkUtils.getFieldDataValue(field, "templated_field_data_model_key")
        if (dataModel !is JSONObject) return
        // Falls back to the original object when the conversion returns null.
        val dataModelJson = dataModel.fromJsonOrNull<JSONObject>() ?: dataModel
        val request = dataModelJson.optJSONObject("url_request_data") ?: return
        // The whole shared state is replaced, so after a selection it holds only
        // "url_request_data". A field without a data model or without a request leaves the state
        // untouched.
        sharedState.clear()
        sharedState["url_request_data"] = request
    }

    // Removes the fields whose templated type matches this list's label
    private fun filterSelectedFields() {
        // If a subclass returns null from getLabel, fields that have no type also count as matches
        // and are removed.
        screen?.fields?.removeAll { field ->
            val value = SdkUtils.getFieldDataValue(field, "templated_field_type")
            val fieldCode = when (value) {
                is JSONObject -> value.fromJsonOrNull<String>()
                is String -> value
                else -> null
            }
            fieldCode == getLabel()
        }
    }

    // Removes the child views tagged with this list's label
    private fun removeSelectedViews() = container?.run {
        var removed = false
        iterator().run {
            forEachRemaining { view ->
                val fieldCode = view.getTag(ResourceIds.templatedFieldTypeTag) as? String
                if (fieldCode == getLabel()) {
                    // Removes the view through the iterator, which is safe while iterating over
                    // the container.
                    remove()
                    removed = true
                }
            }
        }
    }

    /**
     * Hook for subclasses to adjust a templated list item's json; does nothing by default.
     *
     * @param dataModel  reference to the actual model
     * @param itemField current response item json result
     */
    protected open fun convert(
        dataModel: JSONObject,
        itemField: JSONObject,
        index: Int,
        count: Int
    ) {
    }
}
