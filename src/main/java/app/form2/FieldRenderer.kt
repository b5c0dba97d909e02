/*
 * Turns field descriptions from the screen data into Android views and positions them. renderField
 * picks a view factory by the field's type string, and that factory creates and attaches the view.
 * renderField then post-processes field.view: it sets the id, text styling and background, the
 * test content description, registration in the controller's valdaLor map, click listeners, tags,
 * accessibility and visibility. renderContainer renders a container's children first, then turns
 * each child's Layout into calls on the container's shared ConstraintSet, and applies that set
 * once at the end. rearrangeFields reorders the root layout to match the screen's "main" section.
 * The top-level private functions send clicks back to the BaseScreen.
 */
package app.form2

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Layout
import com.gardafen.members.sdk.data.ScreenLayout
import com.gardafen.members.sdk.data.Section
import com.gardafen.members.sdk.data.field.FieldActionEvent
import com.gardafen.members.sdk.views.AuthenticatedWebView
import com.gardafen.members.sdk.views.CallToActionButton
import com.gardafen.members.sdk.views.CarouselField
import com.gardafen.members.sdk.views.CarouselView2
import com.gardafen.members.sdk.views.CellWithCheck
import com.gardafen.members.sdk.views.ChatBubbleView
import com.gardafen.members.sdk.views.ChatTextView
import com.gardafen.members.sdk.views.DividerView2
import com.gardafen.members.sdk.views.FabFieldView
import com.gardafen.members.sdk.views.FieldFlowLayout
import com.gardafen.members.sdk.views.FieldImageView
import com.gardafen.members.sdk.views.FieldSelectorView
import com.gardafen.members.sdk.views.FieldView
import com.gardafen.members.sdk.views.FieldView3
import com.gardafen.members.sdk.views.FooterIconButton
import com.gardafen.members.sdk.views.FormBulletView
import com.gardafen.members.sdk.views.FormButtonView
import com.gardafen.members.sdk.views.FormCheckboxContainer
import com.gardafen.members.sdk.views.FormFieldView
import com.gardafen.members.sdk.views.FormTextFieldView
import com.gardafen.members.sdk.views.FormTextLabelView
import com.gardafen.members.sdk.views.FormWithSubtitleView
import com.gardafen.members.sdk.views.HtmlTextView
import com.gardafen.members.sdk.views.IconButtonView
import com.gardafen.members.sdk.views.InterviewWebView
import com.gardafen.members.sdk.views.LinkView
import com.gardafen.members.sdk.views.LoveGardafenView
import com.gardafen.members.sdk.views.AnimatedDotsView
import com.gardafen.members.sdk.views.MenuItemView
import com.gardafen.members.sdk.views.MultiResponseFormCell
import com.gardafen.members.sdk.views.OptionListView
import com.gardafen.members.sdk.views.OptionView
import com.gardafen.members.sdk.views.PersonThumbnailView
import com.gardafen.members.sdk.views.PhotoPickerView
import com.gardafen.members.sdk.views.PhotoTakerView
import com.gardafen.members.sdk.views.PhotoView
import com.gardafen.members.sdk.views.RadioButtonsField
import com.gardafen.members.sdk.views.SelectionView
import com.gardafen.members.sdk.views.SizedFieldView
import com.gardafen.members.sdk.views.SleepTrackerView
import com.gardafen.members.sdk.views.SliderFieldView
import com.gardafen.members.sdk.views.SpinnerFieldView
import com.gardafen.members.sdk.views.SurveyRatingView
import com.gardafen.members.sdk.views.SwitchFieldCell
import com.gardafen.members.sdk.views.TabBarView
import com.gardafen.members.sdk.views.TextFieldView
import com.gardafen.members.sdk.views.UnreadMessageView
import com.gardafen.members.sdk.views.VideoFieldView
import com.gardafen.members.sdk.views.WebImageView
import com.gardafen.members.sdk.views.calendar.CalendarTimeField
import com.gardafen.members.sdk.views.calendar.DatePickerFieldView
import com.gardafen.members.sdk.views.chat.CenteredChatLabelView
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import app.fields.actionEventStates
import app.fields.actionEventStatesTags
import app.fields.hasOnClickEvent
import app.fields.hideFromAccessibility
import app.fields.setTags
import app.ui.screenName
import app.json.FactoryRegistry
import app.json.JsonConverter
import app.form.field.FieldView as ImageLabelView
import app.screens.VideoVisitListener
import valdalor.ViewFactories
import org.json.JSONObject
import panel.BorderedPanelView
import res.DimenIds
import res.DrawableIds
import res.ResourceIds
import app.screens2.BaseScreen
import app.core.SurveyView
import app.timepicker.TimePickerView
import app.ui.ColorUtils2
import app.ui.FieldView as FieldBoundView
import app.ui.ValdaLor
import app.ui.SdkUtils
import app.ui.Logger2
import kotlin.math.roundToInt

/**
 * Uses activity as the Context for every view it builds and viewController as the owner of the
 * screen data, root layout, valdaLor map and action handling; each factory call in renderField
 * receives one or both.
 */
class FieldRenderer(private val activity: MainActivity, private val viewController: BaseScreen) : ViewRenderer {

    /**
     * The same object as viewController, typed as VideoVisitListener because that is the parameter
     * type several factories take.
     */
    private val screenController: VideoVisitListener = viewController

    /**
     * Lets the top-level click handlers at the bottom of the document reach the screen, since the
     * constructor property is private.
     */
    fun getViewController(): BaseScreen {
        return viewController
    }

    /**
     * Puts root children back into the order of the main section. Example: children named [b, a]
     * and section fields [a, b, c] give sectionFields [a, b], which differs from [b, a]. All views
     * are removed and re-added as a then b, and c is skipped because no child carries that name.
     */
    override fun rearrangeFields() {
        // The screen option turns reordering off completely.
        if (viewController.screen.params.contains("TDScreenOptionIgnoreScreenLayout")) return

        val rootLayout = viewController.rootLayout
        // With no screen layout of minWidth 0 or no section named "main", nothing is reordered.
        val mainSection = findMainSection(this)
        if (mainSection != null) {
            // The !! throws if the controller has no root layout when a main section exists.
            val allValdaLor = collectNamedChildren(rootLayout!!)
            val viewOrder = allValdaLor.map { it.first }
            // Filtering keeps the section's order but drops names with no child view, so fields
            // absent from the screen do not force a rearrange on their own.
            val sectionFields = mainSection.fields.filter { viewOrder.contains(it) }
            // List equality is order-sensitive, so a different order, or an extra or repeated
            // child name, triggers the rebuild.
            val shouldRearrange = sectionFields != viewOrder
            Logger2.logInfo(
                this, "shouldRearrange on width(${viewController.screenWidth}) change: " +
                        "$shouldRearrange, section fields: ${mainSection.fields}"
            )
            if (shouldRearrange) {
                rootLayout.removeAllViews()
                mainSection.fields.forEach { field ->
                    allValdaLor.firstOrNull { field == it.first }?.let {
                        try {
                            // A failing addView is swallowed so the remaining fields are still
                            // re-added.
                            rootLayout.addView(it.second)
                        } catch (ex: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a full-size View on top of a container when the field has a click or an accessibility
     * label. renderContainer calls this after rendering the children, so the overlay is the last
     * child and is drawn above them and receives touches first.
     */
    private fun addClickOverlay(field: Field, rootLayout: FieldContainerLayout) {
        // A click counts if the field has an action object or an onClick event in its data.
        val hasClick = field.action != null || field.hasOnClickEvent
        val hasA11yLabel = !field.accessibilityLabel.isNullOrBlank()
        if (hasClick || hasA11yLabel) {
            // A generated id is required because every ConstraintSet call below is keyed by view
            // id.
            val id = View.generateViewId()
            val clickButton = View(activity)
            clickButton.id = id
            rootLayout.addView(clickButton)
            clickButton.setBackgroundResource(DrawableIds.clickOverlayBackground)
            // The Boolean tag under clickOverlayTag marks this view as an overlay rather than a
            // field view.
            clickButton.setTag(ResourceIds.clickOverlayTag, true)
            // stretch the overlay over the whole container
            rootLayout.constraintSet.apply {
                // A size of 0 is match-constraint in a ConstraintSet, so together with the four
                // parent connections the overlay spans the container exactly.
                constrainWidth(id, 0)
                constrainHeight(id, 0)
                connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            // A label-only field still gets the overlay for accessibility, but no click listener.
            if (hasClick) {
                clickButton.setOnClickListener { view ->
                    onFieldClicked(field, view)
                }
            }
            // The delegate is installed in both the click and the label-only cases and gets the
            // overlay, the field and the container.
            ViewCompat.setAccessibilityDelegate(clickButton, ContainerAccessibilityHelper(clickButton, field, null, rootLayout))
        } else if (field.params.contains("TDFieldOptionDisableClickThrough")) {
            // no click event and no label: the container itself takes the clicks
            rootLayout.isClickable = true
            // A clickable view consumes touches, so taps stop at the container instead of reaching
            // views behind it, and the container is kept out of accessibility navigation.
            rootLayout.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Applies layout rules in a fixed order: parent alignment, alignment to an anchor field, edge
     * anchors, then the barrier. connect() replaces an earlier connection on the same side, so
     * later steps win. Example: alignXParent LEFT followed by anchorLeftToRight "b" leaves LEFT
     * attached to b's right edge.
     */
    private fun applyLayoutConstraints(
        layout: Layout, view: View, constraintSet: ConstraintSet,
        lookupFieldByName: (String?) -> Field?,
    ) {
        applyParentAlignX(layout, view.id, constraintSet)
        applyParentAlignY(layout, view.id, constraintSet)
        applyXAlign(layout, view.id, constraintSet, lookupFieldByName)
        applyYAlign(layout, view.id, constraintSet, lookupFieldByName)
        applyLeftAnchors(layout, view.id, constraintSet, lookupFieldByName)
        applyTopAnchors(layout, view, constraintSet, lookupFieldByName)
        applyBelowMultiple(layout, view.id, constraintSet,lookupFieldByName)
    }

    /**
     * Copies only non-zero margins from the view's layout params into the constraint set. Views
     * whose params are not MarginLayoutParams are left as they are.
     */
    private fun applyMargins(view: View, constraintSet: ConstraintSet, field: Field) {
        if (view.layoutParams !is ViewGroup.MarginLayoutParams) return

        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        if (lp.leftMargin != 0)
            constraintSet.setMargin(view.id, ConstraintSet.LEFT, lp.leftMargin)
        if (lp.rightMargin != 0)
            constraintSet.setMargin(view.id, ConstraintSet.RIGHT, lp.rightMargin)
        if (lp.topMargin != 0)
            constraintSet.setMargin(view.id, ConstraintSet.TOP, lp.topMargin)
        if (lp.bottomMargin != 0)
            constraintSet.setMargin(view.id, ConstraintSet.BOTTOM, lp.bottomMargin)
    }

    /**
     * Baseline for every constrained child: pinned to the parent's top-left with default sizing
     * behaviour. The width, height and anchor steps that follow in renderContainer override it.
     */
    private fun applyDefaultConstraints(viewId: Int, constraintSet: ConstraintSet) {
        constraintSet.constrainDefaultWidth(viewId, 1)
        constraintSet.constrainDefaultHeight(viewId, 1)
        constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
    }

    /**
     * Order matters. Children are rendered first so each has a view and an id, the overlay is
     * added next, then each child's constraints are written into container.constraintSet. The set
     * is applied once at the end, so constraints written after applyTo would have no effect.
     */
    fun renderContainer(container: FieldContainerLayout, containerField: Field, containerFields: List<Field>) {
        // The container always gets a fresh id, even if it already had one.
        container.id = View.generateViewId()

        // A null index becomes -1 inside renderField, so each child is appended in list order.
        containerFields.forEach { renderField(container, null, it) }
        addClickOverlay(containerField, container)

        var hideContainedElements = false
        // With this option every child is hidden from accessibility, leaving the container and its
        // overlay as the focus target.
        if (containerField.params?.contains("TDFieldOptionFocusForWrapperOnly") == true) {
            hideContainedElements = true
        }
        containerFields.forEach { containedField ->
            val view = containedField.view
            // Children whose factory did not set field.view get no constraints.
            if (view != null) {
                applyDefaultConstraints(view.id, container.constraintSet)
                if (hideContainedElements) {
                    view.hideFromAccessibility()
                }

                val layout = containedField.layout
                if (layout != null) {

                    layout.width?.let { width -> applyWidth(width, view.id, container.constraintSet) }
                    layout.height?.let { height -> applyHeight(height, view.id, container.constraintSet) }
                    // Name lookups are limited to the container's own fields, so anchors can only
                    // point at siblings. An unresolved name makes that anchor step do nothing, but
                    // a resolved sibling without a view throws at the !! inside the apply
                    // functions.
                    applyLayoutConstraints(
                        layout, view, container.constraintSet,
                    ) { fieldName ->
                        Field.getFieldByName(containerFields, fieldName)
                    }

                    applyMargins(view, container.constraintSet, containedField)

                    // applyTo writes the set's visibility back onto each view, so visibility has
                    // to be set both on the view and in the set. INVISIBLE keeps the child's
                    // space.
                    if (layout.visible == false) {
                        view.visibility = View.INVISIBLE
                        container.constraintSet.setVisibility(view.id, ConstraintSet.INVISIBLE)
                    }
                    // Checked after the visible flag, so GONE wins and the child takes no space.
                    // This only happens for children that have a layout.
                    if (containedField.params?.contains("TDFieldOptionHidden") == true) {
                        view.visibility = View.GONE
                        container.constraintSet.setVisibility(view.id, ConstraintSet.GONE)
                    }
                }
            }
        }
        // Applies all children's constraints, the overlay's constraints included, to the container
        // in one pass.
        container.constraintSet.applyTo(container)
    }

    /**
     * Renders one field. It adjusts margins, dispatches on field.type to a factory, post-processes
     * field.view when one exists, and may hide the keyboard. It returns the factory's result:
     * false for an unknown type, and for text fields whatever addToGroup reported.
     */
    override fun renderField(root: ViewGroup, index: Int?, field: Field): Boolean {
        // -1 means "append"; ViewGroup.addView treats index -1 as the end of the child list.
        val boundIndex = index ?: -1
        if (field.params.contains("DropdownConditional") ||
            field.params.contains("DropdownConditionalSwitch")
        ) {
            // Conditional dropdown fields lose their vertical padding.
            field.padding.top = 0f
            field.padding.bottom = 0f
            field.topMargin = 0
        }
        // The top margin comes from ValdaLor.getLastBottomMargin(root) unless the field asks to
        // skip vertical padding.
        if (field.params?.contains("TDFieldOptionSkipVerticalPadding") == true) {
            field.topMargin = 0
        } else {
            field.topMargin = ValdaLor.getLastBottomMargin(root)
        }
        // Branches are tried top to bottom and the first matching key wins, so a companion
        // constant equal to a later literal shadows it. Most factories receive boundIndex.
        // "systemServiceMessage" and "FAB" do not. The container, carousel and flow factories also
        // get this renderer so they can render nested fields.
        val result: Boolean = when (field.type) {
            "callToActionButton" -> FieldView.create(activity, root, field, boundIndex)
            "formTextField" ->
                FormFieldView.create(activity, root, field, boundIndex, viewController)

            "text" -> renderTextField(field, root, boundIndex)
            FormTextLabelView.typeName -> FormTextLabelView.create(
                activity, root, field,
                boundIndex, screenController
            )
            FormCheckboxContainer.containerTagName ->
                FormCheckboxContainer.create(activity, root, field, boundIndex, screenController)
            RadioButtonsField.typeName ->
                RadioButtonsField.create(activity, root, field, boundIndex, screenController)
            FooterIconButton.footerIconButtonType ->
                FooterIconButton.create(activity, root, field, boundIndex)
            FormBulletView.formBulletKey ->
                FormBulletView.attachToGroup(activity, root, field, boundIndex)
            "photoPicker" ->
                PhotoPickerView.create(activity, root, field, boundIndex, viewController)
            FormTextFieldView.FORM_TEXT_VIEW_NAME ->
                FormTextFieldView.attach(activity, root, field, boundIndex)
            "formImage" -> PhotoView.create(activity, root, field, boundIndex)

            SurveyRatingView.typeName ->
                SurveyRatingView.create(activity, root, field, boundIndex)

            SurveyView.surveyType ->
                SurveyView.attach(activity, root, field, boundIndex, screenController)

            FormWithSubtitleView.typeName ->
                FormWithSubtitleView.attachTo(activity, root, field, boundIndex)

            SwitchFieldCell.typeName ->
                SwitchFieldCell.create(activity, root, field, boundIndex)

            CellWithCheck.typeName ->
                CellWithCheck.create(activity, root, field, boundIndex)
            MultiResponseFormCell.typeName ->
                MultiResponseFormCell.attach(activity, root, field, boundIndex, viewController)
            "bar" -> renderBarField(field, root, boundIndex)

            FormButtonView.Companion.buttonType ->
                FormButtonView.attach(activity, root, field, boundIndex)

            CarouselField.Companion.viewType ->
                CarouselField.Companion.create(activity, root, field, boundIndex)

            "webImage" ->
                WebImageView.create(activity, root, field, boundIndex)

            "image" ->
                FieldImageView.create(activity, root, field, boundIndex, viewController)

            LoveGardafenView.TYPE ->
                LoveGardafenView.createAndAdd(activity, root, field, boundIndex)
            CallToActionButton.settingsButtonType ->
                CallToActionButton.create(activity, root, field, boundIndex)
            HtmlTextView.typeName -> HtmlTextView.create(activity, root, field, boundIndex)
            "mapViewField" ->
                TextFieldView.create(activity, root, field, boundIndex)

            InterviewWebView.WEB_VIEW_FIELD_NAME ->
                InterviewWebView.attach(activity, root, field, boundIndex, viewController)

            "authenticatedWebView" ->
                AuthenticatedWebView.create(activity, root, field, boundIndex, viewController)

            SliderFieldView.sliderType ->
                SliderFieldView.create(activity, root, field, boundIndex)

            "segmentControlField" ->
                FieldSelectorView.create(activity, root, field, boundIndex)

            SelectionView.typeName ->
                SelectionView.create(activity, root, field, boundIndex, viewController)

            PhotoTakerView.photoTakerType ->
                PhotoTakerView.addTo(activity, root, field, boundIndex)

            LinkView.typeName ->
                LinkView.create(activity, root, field, boundIndex, viewController)

            TabBarView.tabBarType ->
                TabBarView.addTo(activity, root, field, boundIndex, screenController)

            DividerView2.dividerType ->
                DividerView2.addTo(activity, root, field, boundIndex)

            MenuItemView.menuButtonType ->
                MenuItemView.addTo(activity, root, field, boundIndex)

            OptionListView.TYPE ->
                OptionListView.createAndAdd(activity, root, field, boundIndex, screenController)

            IconButtonView.TYPE ->
                IconButtonView.createAndAdd(activity, root, field, boundIndex)

            ChatBubbleView.CHAT_BUBBLE_TYPE ->
                ChatBubbleView.attach(activity, root, field, boundIndex, screenController)

            "messageRoomBubble" ->
                ViewFactories.createView(activity, root, field, boundIndex, viewController)

            "suggestionChips" ->
                OptionView.create(activity, root, field, boundIndex, screenController)

            DatePickerFieldView.viewTag ->
                DatePickerFieldView.create(activity, root, field, boundIndex, screenController)

            CalendarTimeField.formKey -> CalendarTimeField.create(
                activity, root, field,
                boundIndex, screenController
            )

            SpinnerFieldView.spinnerTag ->
                SpinnerFieldView.create(activity, root, field, boundIndex, screenController)

            "dateDelimiter" ->
                CenteredChatLabelView.create(activity, root, field, boundIndex, screenController)

            "unread_message" ->
                UnreadMessageView.create(activity, root, field, boundIndex)

            "personThumbnail" ->
                PersonThumbnailView.create(activity, root, field, boundIndex)

            "borderedPanel" ->
                BorderedPanelView.create(activity, root, field, boundIndex, screenController)

            "container" ->
                FieldContainerLayout.createAndAttach(activity, root, field, boundIndex, this)

            "containerSpacer" ->
                FieldView3.create(activity, root, field, boundIndex)

            CarouselView2.Companion.tag ->
                CarouselView2.Companion.create(activity, root, field, boundIndex, this)

            "systemServiceMessage" ->
                ChatTextView.create(activity, root, field)

            VideoFieldView.typeName ->
                VideoFieldView.create(activity, root, field, boundIndex)

            "sleep_tracker_progress_bar" ->
                SleepTrackerView.Companion.create(activity, root, field, boundIndex)

            "FAB" ->
                FabFieldView.create(activity, root, field, screenController)
            "decoratorView" ->
                AnimatedDotsView.create(activity, root, field, boundIndex)
            "cameraPreview" ->
                SizedFieldView.create(activity, root, field, boundIndex)

            "flow" ->
                FieldFlowLayout.create(activity, root, field, boundIndex, this)

            "timePicker" ->
                TimePickerView.create(activity, root, field, boundIndex)

            "animatedDots" ->
                AnimatedDotsView.create(activity, root, field, boundIndex)

            else -> false
        }

        // Everything below needs the view the factory stored on the field; nothing here runs when
        // field.view is null.
        val fieldView = field.view;
        if (fieldView != null) {
            // A missing id is filled in because constraints, overlays and anchors all refer to
            // views by id.
            if (fieldView.id == View.NO_ID) {
                fieldView.id = View.generateViewId()
            }
            val layout = field.layout;

            if (layout != null) {
                // Text layout styling applies only to TextView instances and the SDK FieldView.
                if (fieldView.isTextLike()) {
                    LayoutTextStyler.applyTextLayout(fieldView, layout)
                }
                val cornerRadius = layout.cornerRadius
                // A corner radius of 0f counts as no radius. Example: backgroundColor set with
                // cornerRadius 8f is skipped here, with 0f it is painted as a flat color, and
                // container and settings button types never get it here.
                val applyCornerRadius = cornerRadius != null && cornerRadius != 0f
                if (layout.backgroundColor != null && !applyCornerRadius &&
                    field.type != CallToActionButton.settingsButtonType &&
                    field.type != "container"
                ) {
                    fieldView.setBackgroundColor(ColorUtils2.parseColor(activity, layout.backgroundColor))
                }
            }

            // The controller is notified after styling but before registration and listeners are
            // attached.
            viewController.onFieldRendered(field)

            // Builds a content description from type, name, title ending and screen name. Example:
            // type "formTextField" with no options, name "email", title "Email Address",
            // screenName "login" gives "_FormTextField_email_ess_login". Whitespace is stripped
            // from the title before takeLast(3).
            if (SdkCore.enabled && field.name != null) {
                val fieldType = field.type
                if (fieldType != null && fieldType.length >= 2 && fieldType != "callToActionButton" &&
                    !fieldType.contains("settingsButton") &&
                    !fieldType.contains("footerIconButton")
                ) {
                    // Types containing "formTextField" are skipped only when the field has
                    // options.
                    if (!(fieldType.contains("formTextField") && !field.options.isEmpty())) {
                        val prefix = fieldType.substring(0, 1).uppercase()
                        val capitalizedType = prefix + fieldType.substring(1)
                        val title = field.title ?: ""
                        val ending = title.replace("\\s".toRegex(), "").takeLast(3)
                        val contentDescription = "_" + capitalizedType + "_" + field.name + "_" + ending + "_" + field.screenName
                        fieldView.contentDescription = contentDescription
                    }
                }
            }

            // Only top-level fields are registered by name; children of containers and carousels
            // are left out of valdaLor.
            if (root !is FieldContainerLayout && root !is CarouselView2) {
                viewController.valdaLor[field.name] = fieldView
            }

            val action = field.action
            var actionAttached = false
            // At most one listener is installed. The field's own action with a non-empty type
            // comes first. Otherwise a callToActionButton falls back to the screen action.
            // Otherwise a field with actionEventStates gets an event-only listener.
            if (action !== null && action.type != null && action.type.length > 0) {

                field.setOnActionListener { onActionClick(this, field, it) }
                actionAttached = true

            } else { // fall back to the screen's action

                val screenAction = viewController.screen.action
                // The screen action is checked here, but onScreenActionClick reads it again when
                // the click happens.
                if (field.type == "callToActionButton" && screenAction != null) {
                    Logger2.logInfo(
                        this, " setting screen action, type: " + screenAction.type
                                + " : " + screenAction.value + " for button: " + field.name
                    )
                    actionAttached = true
                    field.setOnActionListener { onScreenActionClick(this, field, it) }
                }
            }
            // Called at most once, and only when neither branch above attached a listener.
            fun addOnClickEventState() {
                if (field.actionEventStates != null) {
                    field.setOnActionListener { onClickEventOnly(this, field, it) }
                }
            }
            if (!actionAttached) addOnClickEventState()

            // State tags are applied whether or not any listener was attached.
            val stateTags = field.actionEventStatesTags
            if (stateTags != null) {
                fieldView.setTags(stateTags)
            }

            // The value may be a String or a JSONObject. A JSONObject goes through the String
            // converter registered in FactoryRegistry. If no converter is registered, the error is
            // logged, the fallback cast of a JSONObject yields null, and no tag is set.
            val templatedFieldType = SdkUtils.getFieldDataValue(field, "templated_field_type")
            //  templated field type can be String or JSONObject
            val templatedFieldTypeStr = if (templatedFieldType is JSONObject) {
                // runCatching turns a missing converter into a logged error and a null converter
                // instead of an exception.
                val converter = runCatching {
                    FactoryRegistry.factories[String::class] as JsonConverter<*>?
                        ?: throw IllegalStateException(
                            "No [${JsonConverter::class.simpleName}] found for class ${String::class}. " +
                                    "It should be added manually to ${FactoryRegistry::class.qualifiedName}.factories"
                        )
                }.onFailure { Logger2.logError(FactoryRegistry, it.message) }.getOrNull()
                (converter?.fromJsonOrNull(templatedFieldType) ?: templatedFieldType as? String) as String?
            } else {
                templatedFieldType as? String
            }
            if (templatedFieldTypeStr != null) {
                // The tag is only written when a string was resolved.
                fieldView.setTag(ResourceIds.templatedFieldTypeTag, templatedFieldTypeStr)
            }

            // These two options run last, so they override any accessibility or visibility a
            // factory set.
            if (field.params?.contains("TDFieldOptionIsNotAccessible") == true) {
                fieldView.hideFromAccessibility()
            }
            if (field.params?.contains("TDFieldOptionHidden") == true) {
                fieldView.visibility  = View.GONE
            }
        }
        // Runs for every field with the option, even when no view was created.
        if (field.params.contains("TDFieldOptionDismissKeyboard")) {
            SdkUtils.hideKeyboard(activity)
        }
        return result
    }

    /**
     * Takes the first screen layout whose minWidth is exactly 0 and returns its section named
     * "main". The current screen width is not consulted, and null is returned when either lookup
     * fails.
     */
    private fun findMainSection(renderer: FieldRenderer): Section? {
        val screenLayout: ScreenLayout =
            renderer.viewController.screen.screenLayouts.firstOrNull { it.minWidth == 0 } ?: return null
        return screenLayout.sections.firstOrNull { it.name == "main" }
    }

    /**
     * Skipped when the width type is PARENT, because applyWidth already tied both sides to the
     * parent. LEFT and RIGHT pin one side and clear the other. CENTER connects both sides, which
     * centres a view that keeps its own width.
     */
    private fun applyParentAlignX(layout: Layout, viewId: Int, constraintSet: ConstraintSet) {
        val alignX = layout.alignXParent
        if (alignX != null && layout.width?.type !== DimensionUnit.PARENT) {
            when (alignX) {
                HorizontalAlignment.LEFT -> {
                    constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    constraintSet.clear(viewId, ConstraintSet.RIGHT)
                }
                HorizontalAlignment.CENTER -> {
                    constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    constraintSet.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                }
                HorizontalAlignment.RIGHT -> {
                    constraintSet.clear(viewId, ConstraintSet.LEFT)
                    constraintSet.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                }
            }
        }
    }

    /**
     * Vertical counterpart of applyParentAlignX, skipped when the height type is PARENT. BOTTOM
     * clears TOP, so the view hangs from the parent's bottom edge.
     */
    private fun applyParentAlignY(layout: Layout, viewId: Int, constraintSet: ConstraintSet) {
        val alignY = layout.alignYParent
        if (alignY != null && layout.height?.type !== DimensionUnit.PARENT) {
            when (alignY) {
                VerticalAlignment.TOP -> {
                    constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.clear(viewId, ConstraintSet.BOTTOM)
                }
                VerticalAlignment.CENTER -> {
                    constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }
                VerticalAlignment.BOTTOM -> {
                    constraintSet.clear(viewId, ConstraintSet.TOP)
                    constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }
            }
        }
    }

    /**
     * Four independent checks run in order, and each one that resolves first sets the width to
     * match-constraint. Setting both a left and a right anchor therefore stretches the view
     * between them. Example: anchorLeftToRight "a" plus anchorRightToRight "parent" fills the
     * space from a's right edge to the parent's right edge.
     */
    private fun applyLeftAnchors(
        layout: Layout, viewId: Int, constraintSet: ConstraintSet,
        lookupFieldByName: (String?) -> Field?,
    ) {
        run {
            val anchorTo = layout.anchorLeftToLeft
            if (anchorTo != null) {
                // Only the left-to-left and right-to-right anchors treat "parent" specially; for
                // the other two, "parent" is looked up as a field name.
                if (anchorTo == "parent") {
                    resetHorizontalConstraints(constraintSet, viewId)
                    constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                } else {
                    val otherField = lookupFieldByName(anchorTo)
                    if (otherField != null) {
                        resetHorizontalConstraints(constraintSet, viewId)
                        constraintSet.connect(viewId, ConstraintSet.LEFT, otherField.view!!.id, ConstraintSet.LEFT)
                    }
                }
            }
        }
        run {
            val anchorTo = layout.anchorLeftToRight
            if (anchorTo != null) {
                val otherField = lookupFieldByName(anchorTo)
                if (otherField != null) {
                    resetHorizontalConstraints(constraintSet, viewId)
                    constraintSet.connect(viewId, ConstraintSet.LEFT, otherField.view!!.id, ConstraintSet.RIGHT)
                }
            }
        }

        run {
            val anchorTo = layout.anchorRightToRight
            if (anchorTo != null) {
                if (anchorTo == "parent") {
                    resetHorizontalConstraints(constraintSet, viewId)
                    constraintSet.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                } else {
                    resetHorizontalConstraints(constraintSet, viewId)
                    val otherField = lookupFieldByName(anchorTo)
                    if (otherField != null) {
                        constraintSet.connect(viewId, ConstraintSet.RIGHT, otherField.view!!.id, ConstraintSet.RIGHT)
                    }
                }
            }
        }
        run {
            val anchorTo = layout.anchorRightToLeft
            if (anchorTo != null) {
                val otherField = lookupFieldByName(anchorTo)
                if (otherField != null) {
                    resetHorizontalConstraints(constraintSet, viewId)
                    constraintSet.connect(viewId, ConstraintSet.RIGHT, otherField.view!!.id, ConstraintSet.LEFT)
                }
            }
        }
    }

    /**
     * Width 0 with MATCH_CONSTRAINT sizing makes the width come entirely from the left and right
     * connections.
     */
    private fun resetHorizontalConstraints(constraintSet: ConstraintSet, viewId: Int) {
        constraintSet.constrainDefaultWidth(
            viewId,
            ConstraintSet.MATCH_CONSTRAINT
        )
        constraintSet.constrainWidth(viewId, 0)
    }

    /**
     * Vertical counterpart of applyLeftAnchors. It takes the View itself because
     * resetVerticalConstraints picks the height by view class.
     */
    private fun applyTopAnchors(
        layout: Layout, view: View, constraintSet: ConstraintSet,
        lookupFieldByName: (String?) -> Field?,
    ) {
        val viewId = view.id
        run {
            val anchorTo = layout.anchorTopToTop
            if (anchorTo != null) {
                if (anchorTo == "parent") {
                    resetVerticalConstraints(constraintSet, viewId, view)
                    constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                } else {
                    resetVerticalConstraints(constraintSet, viewId, view)
                    val otherField = lookupFieldByName(anchorTo)
                    if (otherField != null) {
                        constraintSet.connect(viewId, ConstraintSet.TOP, otherField.view!!.id, ConstraintSet.TOP)
                    }
                }
            }
        }
        run {
            val anchorTo = layout.anchorTopToBottom
            if (anchorTo != null) {
                val otherField = lookupFieldByName(anchorTo)
                if (otherField != null) {
                    resetVerticalConstraints(constraintSet, viewId, view)
                    constraintSet.connect(viewId, ConstraintSet.TOP, otherField.view!!.id, ConstraintSet.BOTTOM)
                }
            }
        }

        run {
            val anchorTo = layout.anchorBottomToBottom
            if (anchorTo != null) {
                if (anchorTo == "parent") {
                    resetVerticalConstraints(constraintSet, viewId, view)
                    constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                } else {
                    resetVerticalConstraints(constraintSet, viewId, view)
                    val otherField = lookupFieldByName(anchorTo)
                    if (otherField != null) {
                        constraintSet.connect(viewId, ConstraintSet.BOTTOM, otherField.view!!.id, ConstraintSet.BOTTOM)
                    }
                }
            }
        }
        run {
            val anchorTo = layout.anchorBottomToTop
            if (anchorTo != null) {
                val otherField = lookupFieldByName(anchorTo)
                if (otherField != null) {
                    resetVerticalConstraints(constraintSet, viewId, view)
                    constraintSet.connect(viewId, ConstraintSet.BOTTOM, otherField.view!!.id, ConstraintSet.TOP)
                }
            }
        }
    }

    /**
     * Height becomes 0 (match-constraint) only for FieldView3, the view used by the
     * "containerSpacer" type, so spacers stretch between their anchors. Every other view wraps its
     * content.
     */
    private fun resetVerticalConstraints(
        constraintSet: ConstraintSet,
        viewId: Int,
        fieldView: View
    ) {
        constraintSet.constrainDefaultHeight(
            viewId,
            -1
        )
        constraintSet.constrainHeight(
            viewId,
            if (fieldView is FieldView3)
                0
            else
                ConstraintSet.WRAP_CONTENT
        )
    }

    /**
     * Builds a bottom barrier over the named siblings and hangs the view's top from it, so the
     * view sits below the tallest of them. Example: siblings a and b ending at 40px and 90px put
     * the top at 90px. Unresolved names are dropped, and a fresh barrier id is made on each call.
     */
    private fun applyBelowMultiple(layout: Layout, viewId: Int, constraintSet: ConstraintSet, lookupFieldByName: (String?) -> Field?) {
        val belowMultiple = layout.belowMultiple
        if (belowMultiple != null) {
            val ids = belowMultiple.mapNotNull {
                lookupFieldByName(it)?.let { otherField -> otherField.view!!.id }
            }

            val barrierId = View.generateViewId()
            constraintSet.createBarrier(
                barrierId,
                ConstraintSet.BOTTOM,
                0,
                *ids.toIntArray())
            // Runs last in applyLayoutConstraints, so this TOP connection replaces any earlier
            // one.
            constraintSet.connect(viewId, ConstraintSet.TOP,
                barrierId, ConstraintSet.BOTTOM);
        }
    }

    /**
     * Aligns the view to the field named by anchorXTo, after clearing both horizontal sides.
     * LEFTWARD places the view just left of the anchor and RIGHTWARD just right of it. When the
     * width is PARENT or the anchor does not resolve, nothing is cleared and the parent alignment
     * stays.
     */
    private fun applyXAlign(
        layout: Layout, viewId: Int, constraintSet: ConstraintSet,
        lookupFieldByName: (String?) -> Field?,
    ) {
        val horizontalAlign = layout.anchorXAlign
        if (horizontalAlign != null) {
            // skipped when the width matches the parent
            if (layout.width?.type !== DimensionUnit.PARENT) {
                val anchorTo = layout.anchorXTo
                val otherField = lookupFieldByName(anchorTo)
                if (otherField != null) {
                    val anchorViewId = otherField.view!!.id

                    // clear all horizontal constraints first
                    constraintSet.clear(viewId, ConstraintSet.LEFT)
                    constraintSet.clear(viewId, ConstraintSet.RIGHT)

                    when (horizontalAlign) {
                        TextDirection.LEFT -> constraintSet.connect(
                            viewId,
                            ConstraintSet.LEFT, anchorViewId, ConstraintSet.LEFT
                        )
                        TextDirection.RIGHT -> constraintSet.connect(
                            viewId,
                            ConstraintSet.RIGHT, anchorViewId, ConstraintSet.RIGHT
                        )
                        TextDirection.CENTER -> {
                            constraintSet.connect(
                                viewId,
                                ConstraintSet.LEFT, anchorViewId, ConstraintSet.LEFT
                            )
                            constraintSet.connect(
                                viewId,
                                ConstraintSet.RIGHT, anchorViewId, ConstraintSet.RIGHT
                            )
                        }
                        TextDirection.LEFTWARD -> constraintSet.connect(
                            viewId,
                            ConstraintSet.RIGHT, anchorViewId, ConstraintSet.LEFT
                        )
                        TextDirection.RIGHTWARD -> constraintSet.connect(
                            viewId,
                            ConstraintSet.LEFT, anchorViewId, ConstraintSet.RIGHT
                        )
                    }
                }
            }
        }
    }

    /**
     * Vertical counterpart of applyXAlign, with extra cases. BELOW and ABOVE stack the view
     * against the anchor. BASELINE ties only the baselines, because TOP and BOTTOM were cleared
     * just before.
     */
    private fun applyYAlign(
        layout: Layout, viewId: Int, constraintSet: ConstraintSet,
        lookupFieldByName: (String?) -> Field?,
    ) {
        val alignY = layout.anchorYAlign
        if (alignY != null) {
            // skipped when the height matches the parent
            if (layout.height?.type !== DimensionUnit.PARENT) {
                val anchorTo = layout.anchorYTo
                val otherField = lookupFieldByName(anchorTo)
                if (otherField != null) {
                    val anchorViewId = otherField.view!!.id

                    // clear all vertical constraints first
                    constraintSet.clear(viewId, ConstraintSet.TOP)
                    constraintSet.clear(viewId, ConstraintSet.BOTTOM)

                    when (alignY) {
                        VerticalAnchor.TOP -> constraintSet.connect(
                            viewId,
                            ConstraintSet.TOP, anchorViewId, ConstraintSet.TOP
                        )
                        VerticalAnchor.BOTTOM -> constraintSet.connect(
                            viewId,
                            ConstraintSet.BOTTOM, anchorViewId, ConstraintSet.BOTTOM
                        )
                        VerticalAnchor.CENTER -> {
                            constraintSet.connect(
                                viewId,
                                ConstraintSet.TOP, anchorViewId, ConstraintSet.TOP
                            )
                            constraintSet.connect(
                                viewId,
                                ConstraintSet.BOTTOM, anchorViewId, ConstraintSet.BOTTOM
                            )
                        }
                        VerticalAnchor.BELOW -> constraintSet.connect(
                            viewId,
                            ConstraintSet.TOP, anchorViewId, ConstraintSet.BOTTOM
                        )
                        VerticalAnchor.ABOVE -> constraintSet.connect(
                            viewId, ConstraintSet.BOTTOM,
                            anchorViewId, ConstraintSet.TOP
                        )
                        VerticalAnchor.BASELINE -> constraintSet.connect(
                            viewId, ConstraintSet.BASELINE,
                            anchorViewId, ConstraintSet.BASELINE
                        )
                    }
                }
            }
        }
    }

    /**
     * DP values are converted to pixels by the display density and rounded: 48dp at density 2.75
     * becomes 132px. PERCENT divides by 100, so 50 means half the parent's height. PARENT
     * stretches between the parent's top and bottom. Other unit types change nothing.
     */
    private fun applyHeight(height: Dimension, viewId: Int, constraintSet: ConstraintSet) {
        when (height.type) {
            DimensionUnit.DP -> {
                constraintSet.constrainDefaultHeight(
                    viewId,
                    -1
                )
                constraintSet.constrainHeight(viewId, (getDensity() * height.amount).roundToInt())
            }
            DimensionUnit.PERCENT -> {
                constraintSet.constrainDefaultHeight(viewId, 0)
                constraintSet.constrainHeight(viewId, 0)
                // This value should be between 0 and 1, inclusive.
                constraintSet.constrainPercentHeight(
                    viewId,
                    height.amount / 100.0f
                )
            }
            DimensionUnit.PARENT -> {
                constraintSet.constrainDefaultHeight(viewId, -1)
                constraintSet.constrainHeight(viewId, 0)
                constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            else -> {}
        }
    }

    /**
     * Same scheme as applyHeight for width. Example: PERCENT 25 gives a fraction of 0.25 of the
     * parent width, and PARENT connects both sides with width 0 so the view spans the parent.
     */
    private fun applyWidth(width: Dimension, viewId: Int, constraintSet: ConstraintSet) {
        when (width.type) {
            DimensionUnit.DP -> {
                constraintSet.constrainDefaultWidth(viewId, -1)
                constraintSet.constrainWidth(viewId, (getDensity() * width.amount).roundToInt())
            }
            DimensionUnit.PERCENT -> {
                constraintSet.constrainDefaultWidth(viewId, 0)
                constraintSet.constrainWidth(viewId, 0)
                // This value should be between 0 and 1, inclusive.
                constraintSet.constrainPercentWidth(
                    viewId,
                    width.amount / 100.0f
                )
            }
            DimensionUnit.PARENT -> {
                constraintSet.constrainDefaultWidth(viewId, -1)
                constraintSet.constrainWidth(viewId, 0)
                constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                constraintSet.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            }
            else -> {}
        }
    }

    /**
     * An empty title is replaced by a single space. Fields without an image get a
     * FormTextLabelTextView, fields with one get the image label view. Margins are only recomputed
     * when addToGroup inserted the view directly; this relies on field.view being set, since
     * applyFieldMargins uses !!.
     */
    private fun renderTextField(field: Field, root: ViewGroup, index: Int): Boolean {
        if (field.title.isEmpty()) {
            field.title = " "
        }

        val added: Boolean
        if (field.image.isEmpty()) {
            val fieldView = FormTextLabelTextView(activity, field, screenController)
            added = addToGroup(activity, root, index, fieldView, field)
        } else {
            val fieldView = ImageLabelView(activity, field)
            added = addToGroup(activity, root, index, fieldView, field)
        }

        if (added) {
            // childCount is read after the add, so a count of 1 means this non-footer field is the
            // only child of the root.
            val hasTitle = viewController.screen.title.length > 0
            // check for a single non-footer item in the root layout
            val singleItemSection = (!field.isFooter && viewController.rootLayout != null
                    && viewController.rootLayout!!.childCount == 1)

            // no top margin inside a container or for a single item on an untitled screen
            if (field.params?.contains("TDFieldOptionSkipVerticalPadding") == true ||
                root is FieldContainerLayout || (!hasTitle && singleItemSection)
            ) {

                field.topMargin = 0
            } else {
                // The top margin scales with the SDK font size: a defaultFontSize of 2.5 gives a
                // margin of 30px.
                field.topMargin = (SdkCore.defaultFontSize * 12f).roundToInt()
            }
            applyFieldMargins(activity, field)
        }
        return added
    }

    /**
     * Draws a divider. With an image, a horizontal LinearLayout holds the tinted icon followed by
     * the divider; if no icon view can be created, the row is added empty. Without an image, the
     * divider alone gets its padding added to its margins. The method always reports true.
     */
    private fun renderBarField(
        cell: Field,
        root: ViewGroup,
        index: Int
    ): Boolean {
        val view: View
        if (cell.image.isNotEmpty()) {
            view = LinearLayout(activity)
            view.setLayoutParams(LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
            view.setGravity(Gravity.CENTER_VERTICAL)

            val iconImage = ValdaLor.createFieldView(activity, cell)
            if (iconImage != null) {

                // The cast assumes the icon view was built with LinearLayout params; any other
                // type throws ClassCastException.
                val vlayoutParam = iconImage.layoutParams as LinearLayout.LayoutParams
                vlayoutParam.leftMargin = activity.resources.getDimensionPixelSize(DimenIds.barHorizontalMargin)
                iconImage.setColorFilter(ColorUtils2.parseColor(activity, cell.color))

                view.addView(iconImage)

                val viewBar = createDividerView(cell)
                val viewLp = viewBar.layoutParams as LinearLayout.LayoutParams
                // Zero vertical margins let CENTER_VERTICAL line the divider up with the icon.
                viewLp.bottomMargin = 0
                viewLp.topMargin = 0

                view.addView(viewBar)
            }

        } else {
            view = createDividerView(cell)

            // Padding is scaled by SdkCore.defaultFontSize, not density: a left padding of 2 at
            // font size 4 adds 8px, and the bottom margin is forced to 0.
            val allLp = view.layoutParams as LinearLayout.LayoutParams
            allLp.setMargins(
                allLp.leftMargin + Math.round(cell.padding.left * SdkCore.defaultFontSize),
                allLp.topMargin + Math.round(cell.padding.top * SdkCore.defaultFontSize),
                allLp.rightMargin + Math.round(cell.padding.right * SdkCore.defaultFontSize),
                0
            )
        }

        // Index -1 appends the view at the end.
        addViewAt(view, root, index)
        return true
    }

    /**
     * A full-width strip of barHeight pixels with barHorizontalMargin on both sides. Its top
     * margin is the field's topMargin, which renderField set before dispatch. Color is applied
     * only for a non-empty value.
     */
    private fun createDividerView(cell: Field): View {
        val view = View(activity)
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            activity.resources.getDimensionPixelSize(DimenIds.barHeight)
        )
        val hPadding = activity.resources.getDimensionPixelSize(DimenIds.barHorizontalMargin)
        lp.setMargins(hPadding, cell.topMargin, hPadding, 0)
        view.layoutParams = lp

        if (cell.color.isNotEmpty()) {
            view.setBackgroundColor(ColorUtils2.parseColor(activity, cell.color))
        }
        return view
    }

    /**
     * Pixels per dp on this device, used to convert DP dimensions.
     */
    private fun getDensity(): Float = activity.resources.displayMetrics.density

    /**
     * Decides whether renderField applies text layout styling from the field's Layout.
     */
    private fun View.isTextLike() = this is TextView || this is FieldView
    /**
     * Looks only at the direct children of the given layout, in order. Children that are not
     * FieldBoundView or carry no field are left out.
     */
    private fun collectNamedChildren(rootLayout: ViewGroup): ArrayList<Pair<String, View>> {
        val result = ArrayList<Pair<String, View>>()
        for (i in 0 until rootLayout.childCount) {
            val view = rootLayout.getChildAt(i)
            if (view is FieldBoundView && view.field != null) {
                result.add(Pair(view.field.name, view))
            }
        }
        return result
    }
    companion object FieldViewHelper {

        /**
         * Places a view by one of four rules: a row shared with other partial-width fields, a new
         * single-line RelativeLayout, the second slot of the previous single-line layout, or
         * directly in the group. It returns true only when the view or a new row became a direct
         * child. Joining an existing row or single-line layout, or starting a single-line layout,
         * returns false.
         */
        @JvmStatic fun addToGroup(
            context: Context, viewGroup: ViewGroup, index: Int, view: View,
            field: Field,
        ): Boolean {
            var viewWasAdded = false
            if (view.id == View.NO_ID) {
                view.id = View.generateViewId()
            }
            // pos always equals index, so -1 still means append.
            val pos = if (index != -1) index else -1

            // partial width fields share row layouts
            if (isPartialWidth(field)) {
                val lastGroup =
                    checkRowFits(viewGroup, if (index == -1) viewGroup.childCount - 1 else index - 1, field)
                val linearLayout = lastGroup.first
                if (lastGroup.second) {
                    // The view joins the existing row and does not count as added to the root.
                    linearLayout?.addField(view, field)
                } else {
                    val newLayout = FieldRowLayout(context)
                    newLayout.addFirstField(viewGroup, index, pos, view, field)
                    viewWasAdded = true
                }
            } else if (field.params.contains("TDFieldOptionSingleLine")) {
                // Single-line fields are wrapped in a bottom-aligned RelativeLayout and tagged, so
                // the next field can join the same line.
                val rlLayout = RelativeLayout(context)
                rlLayout.gravity = Gravity.BOTTOM
                // This tag lets the next field find the single line layout
                rlLayout.setTag(ResourceIds.singleLineTag, 1100)
                // Footer fields get no layout params here, so applyPadding returns early for them
                // and addView supplies default params.
                if (!field.isFooter) {
                    val rlLayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    val padding = context.resources.getDimensionPixelSize(DimenIds.fieldSideMargin)
                    rlLayoutParams.rightMargin = padding
                    rlLayoutParams.leftMargin = padding
                    rlLayoutParams.topMargin = ValdaLor.getLastBottomMargin(viewGroup)
                    rlLayout.layoutParams = rlLayoutParams
                }
                applyPadding(rlLayout, field)

                // add the single line layout
                viewGroup.addView(rlLayout, pos)
                var zLayoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Existing RelativeLayout params on the view are reused. The right margin is 10
                // times defaultFontSize: 30px at a font size of 3.
                if (view.layoutParams is RelativeLayout.LayoutParams) {
                    zLayoutParams = view.layoutParams as RelativeLayout.LayoutParams
                }
                zLayoutParams.rightMargin = Math.round(SdkCore.defaultFontSize * 10f)
                view.layoutParams = zLayoutParams
                rlLayout.addView(view)
            } else if (viewGroup.childCount - 1 != -1 &&
                viewGroup.getChildAt(viewGroup.childCount - 1).getTag(ResourceIds.singleLineTag) != null &&  // Last field was part of single line layout
                viewGroup.getChildAt(viewGroup.childCount - 1) is RelativeLayout
            ) {
                // Only the group's last child is checked, whatever index was passed. A tagged
                // single-line layout takes at most two views. When it already holds two, the new
                // view goes straight into the group.
                if ((viewGroup.getChildAt(viewGroup.childCount - 1) as RelativeLayout).childCount < 2) {
                    val lastViewGroup = viewGroup.getChildAt(viewGroup.childCount - 1) as RelativeLayout
                    if (lastViewGroup.childCount != 0 && !field.params.contains("TDFieldOptionRight")) {
                        // The first view gets a fixed shared id so the second can be placed
                        // RIGHT_OF it. RelativeLayout resolves this rule among its own children
                        // only. With the Right option the second view keeps its own params and
                        // gets no RIGHT_OF rule.
                        lastViewGroup.getChildAt(0).id = ResourceIds.singleLineFirstView

                        // Add two views to same line
                        val zLayoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        zLayoutParams.addRule(RelativeLayout.RIGHT_OF, ResourceIds.singleLineFirstView)
                        view.layoutParams = zLayoutParams
                    }
                    lastViewGroup.addView(view)
                } else {
                    viewGroup.addView(view, pos)
                    viewWasAdded = true
                }
            } else {
                viewGroup.addView(view, pos)
                viewWasAdded = true
            }
            // The same value that is returned is recorded on the field.
            field.addedToRoot = viewWasAdded
            return viewWasAdded
        }

        /**
         * Fills in a missing id, then inserts at index, where -1 appends.
         */
        @JvmStatic fun addViewAt(fieldView: View, viewGroup: ViewGroup, index: Int) {
            if (fieldView.id == View.NO_ID) {
                fieldView.id = View.generateViewId()
            }
            viewGroup.addView(fieldView, index)
        }

        /**
         * Replaces the view's margins instead of adding to them. Non-footer, non-edge-to-edge
         * views outside a ConstraintLayout get fieldSideMargin on both sides, plus padding in dp
         * times density. Example: side margin 48px, padding.left 4 at density 3 gives 60px, and
         * topMargin 30 with padding.top 2 gives 36px. The bottom margin is padding only.
         */
        @JvmStatic fun applyFieldMargins(context: Context, field: Field) {
            val fieldView = field.view!!
            if (fieldView.layoutParams !is ViewGroup.MarginLayoutParams) return

            var lp = fieldView.layoutParams as ViewGroup.MarginLayoutParams

            // side margins only for non-footer, non edge-to-edge fields outside a ConstraintLayout
            var defaultMargin = 0
            if (!field.isFooter && !field.params.contains("TDFieldOptionEdgeToEdge")
                && lp !is ConstraintLayout.LayoutParams
            ) {
                defaultMargin =
                    context.resources.getDimensionPixelSize(DimenIds.fieldSideMargin)
            }
            val density = context.resources.displayMetrics.density
            lp.setMargins(
                defaultMargin + (
                    field.padding.left * density
                ).roundToInt(),
                field.topMargin + (
                    field.padding.top * density
                ).roundToInt(),
                defaultMargin + (
                    field.padding.right * density
                ).roundToInt(),
                (
                    field.padding.bottom * density
                ).roundToInt()
            )
            // Reassigning the params makes the view request a new layout with the new margins.
            fieldView.layoutParams = lp as ViewGroup.LayoutParams
        }

        /**
         * Unlike applyFieldMargins, this adds to the existing margins, scales padding by
         * SdkCore.defaultFontSize and adds field.topMargin on top. Groups without
         * MarginLayoutParams, such as footer wrappers with no params, are left unchanged.
         */
        private fun applyPadding(viewGroup: ViewGroup, field: Field) {
            if (viewGroup.layoutParams !is ViewGroup.MarginLayoutParams) return

            val lp = viewGroup.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(
                lp.leftMargin + (
                    field.padding.left * SdkCore.defaultFontSize
                ).roundToInt(),
                lp.topMargin + (
                    field.padding.top * SdkCore.defaultFontSize
                ).roundToInt() + field.topMargin,
                lp.rightMargin + (
                    field.padding.right * SdkCore.defaultFontSize
                ).roundToInt(),
                lp.bottomMargin + (
                    field.padding.bottom * SdkCore.defaultFontSize
                ).roundToInt()
            )
        }


    }
}

/**
 * Forwards the click to the field's clickActionListener if one is set. Nothing happens when it is
 * null.
 */
private fun onFieldClicked(field: Field, view: View) {
    field.clickActionListener?.onClick(field)
}

/**
 * Reports the click event with the field's states first, then runs the field's own action.
 */
private fun onActionClick(renderer: FieldRenderer, field: Field, clicked: Field) {
    renderer.getViewController().onFieldAction(
        FieldActionEvent.ON_CLICK_EVENT, field.actionEventStates
    )
    renderer.getViewController().onAction(field.action, field)
}

/**
 * Reports the click event, then performs the screen's action as it is at click time, not at render
 * time.
 */
private fun onScreenActionClick(renderer: FieldRenderer, cell: Field, clicked: Field) {
    renderer.getViewController().onFieldAction(
        FieldActionEvent.ON_CLICK_EVENT, cell.actionEventStates
    )
    renderer.getViewController().performAction(renderer.getViewController().screen.action, cell)
}

/**
 * Used for fields with click states but no action: only the event is reported, and no action runs.
 */
private fun onClickEventOnly(renderer: FieldRenderer, cell: Field, clicked: Field) {
    renderer.getViewController().onFieldAction(
        FieldActionEvent.ON_CLICK_EVENT, cell.actionEventStates
    )
}
