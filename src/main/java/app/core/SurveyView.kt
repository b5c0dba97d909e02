/*
 * Builds a survey field view: a rating widget sits above a row that holds a dismiss text button
 * and a submit button. The submit button starts hidden, or grey and disabled when the voice
 * assistant is on. It becomes visible and enabled once the rating widget reports a rating.
 * Submitting posts the rating together with a consult_id read from the screen's hidden fields,
 * then passes the field's action to the VideoVisitListener; the other button passes on its own
 * dismiss dialog action. Factory.attach builds the view and inserts it into a parent through
 * FieldRenderer.
 */
package app.core

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.ApiClient
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.views.FieldView as ButtonView
import com.gardafen.members.sdk.views.FormButtonView
import com.gardafen.members.sdk.views.SurveyRatingView
import app.form2.FieldRenderer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.screens.VideoVisitListener
import app.ui.ColorUtils2 as ColorUtils
import app.ui.FieldView

class SurveyView(
    activityBase: MainActivity2,
    private val field: Field,
    private val viewController: VideoVisitListener

) : LinearLayout(activityBase), FieldView {
    private val valueView: SurveyRatingView

    override fun getField(): Field = field

    override fun getFieldValue(): Any {
            return valueView.fieldValue
        }

    init {
        super.setOrientation(LinearLayout.VERTICAL)
        super.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        valueView = SurveyRatingView(activityBase, field)
        val positiveButton = ButtonView(
            activityBase,
            createPositiveButtonField()
        )
        // Width 0 with weight 3 against the negative button's weight 2 splits the row 2:3, so this
        // button gets three fifths of the width.
        positiveButton.setLayoutParams(LayoutParams(0, LayoutParams.WRAP_CONTENT, 3f))
        // Either way the button still takes its slot in the row: INVISIBLE keeps its space, and
        // the voice-assistant case keeps it visible but greyed and disabled until a rating
        // arrives.
        if (SdkCore.isVoiceAssistantEnabled()) {
            positiveButton.setBackgroundColor(ColorUtils.parseColor(context, "darkGray"))
            positiveButton.setEnabled(false)
        } else {
            positiveButton.setVisibility(INVISIBLE)
        }

        positiveButton.setOnClickListener { v -> onPositiveClick(v) }
        // Any rating callback shows the button and, with the voice assistant on, enables it and
        // turns it purple; nothing here hides it again afterwards.
        valueView.setOnRatingListener { rating ->
            if (SdkCore.isVoiceAssistantEnabled()) {
                positiveButton.setBackgroundColor(ColorUtils.parseColor(context, "purple"))
                positiveButton.setEnabled(true)
            }
            positiveButton.setVisibility(VISIBLE)
        }

        val negativeButton = FormButtonView(activityBase, createNegativeButtonField())
        negativeButton.setLayoutParams(LayoutParams(0, LayoutParams.MATCH_PARENT, 2f))
        negativeButton.setGravity(Gravity.CENTER)
        // The click listener goes on the first child of the FormButtonView rather than on the view
        // itself, so that child is the element that receives taps.
        negativeButton.getChildAt(0).setOnClickListener { v -> onNegativeClick(negativeButton, v) }

        val buttonLayout = LinearLayout(context)
        buttonLayout.setLayoutParams(
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        )
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL)
        buttonLayout.addView(negativeButton)
        buttonLayout.addView(positiveButton)


        super.addView(valueView)
        super.addView(buttonLayout)

        // Links the field back to this view so code that holds only the Field can reach the
        // rendered view.
        this.field.view = this
    }

    /**
     * The rating is sent before the action is forwarded, but the post is asynchronous, so the
     * action does not wait for the request.
     */
    private fun onPositiveClick(v: View) {
        submitConsultRating()
        viewController.onAction(field.action, field)
    }

    private fun onNegativeClick(b: FormButtonView, v: View) {
        viewController.onAction(b.field.action, b.field)
    }

    private fun createPositiveButtonField(): Field {
        val button = Field()
        button.type = "callToActionButton"
        button.color = "purple"
        button.title = SdkCore.config.localize("survey_positive_button")
        return button
    }

    private fun createNegativeButtonField(): Field {
        val button = Field()
        button.type = "text"
        button.title = SdkCore.config.localize("survey_negative_button")
        button.params = arrayListOf("TDFieldOptionBold")

        // This dismiss dialog action is what onNegativeClick passes to the listener, so the
        // negative button only forwards it and sends no rating.
        val dismissButtonAction = Action()
        dismissButtonAction.type = "dialog"
        dismissButtonAction.value = "dismiss"

        button.action = dismissButtonAction

        return button
    }

    private fun submitConsultRating() {
        // grab consult_id from hidden fields and save survey value with it.
        // if consult_id is not found then survey rating will not be saved.
        val historyFields = viewController.getScreen()?.hiddenFields;
        // Returns without posting when there is no screen, no hidden fields, no field named
        // consult_id, or that field has null text; onPositiveClick still forwards the action in
        // all of these cases.
        val consultId = historyFields?.firstOrNull{ field -> field.name == "consult_id" }?.text ?: return
        // The request runs in GlobalScope so the click handler is not blocked; its result is not
        // read here.
        GlobalScope.launch {
            SdkCore.apiConfig.makeApiCall(
                ApiClient.HttpMethod.POST, "/submit_rating", hashMapOf(Pair("answer", valueView.fieldValue), Pair("consult_id", consultId)), false
            )
        }
    }

    override fun getBottomMargin(): Int {
        return 0
    }

    override fun refresh() {}

    override fun reset() {}

    override fun setFieldValue(value: Any?) {}

    companion object Factory {
        var surveyType: String = "formSurveyWithButtons"

        fun attach(
            context: MainActivity2,
            rootView: ViewGroup,
            field: Field,
            position: Int,
            controllerActions: VideoVisitListener
        ): Boolean {
            val fieldView = SurveyView(
                context,
                field,
                controllerActions
            )

            val fieldRenderer = FieldRenderer
            fieldRenderer.addViewAt(fieldView, rootView, position)
            // Field margins are applied only when the parent is a ConstraintLayout.
            if (rootView is ConstraintLayout) {
                fieldRenderer.applyFieldMargins(context, field)
            }
            // Always reports success once the view has been added.
            return true
        }
    }
}
