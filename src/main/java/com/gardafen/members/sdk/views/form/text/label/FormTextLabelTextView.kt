/*
 * A read-only form label that shows a field's title with the field's typography, optional helper
 * text, capitalization and link spans. The Field constructor builds a TextFieldStyle from the
 * field, then sets text, alignment, margins, layout and padding. Every setText goes through the
 * override: it records displayText and appends helper text, then applyLinks rebuilds the spans on
 * the shown text and applyTextStyle reapplies color and font. Link clicks go to the
 * VideoVisitListener through showMessage, or through a context menu when the voice assistant is
 * enabled. While pressed, the text darkens, and touches are forwarded to a containing label or
 * footer button.
 */
package com.gardafen.members.sdk.views.form.text.label

import form.accessibility.FormLabelAccessibility
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.gardafen.members.sdk.MainActivity2 as ActivityBase
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Layout
import com.gardafen.members.sdk.data.Link
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.data.field.FieldProperty
import com.gardafen.members.sdk.views.FooterIconButton
import com.gardafen.members.sdk.views.FormFieldView
import com.gardafen.members.sdk.views.FormTextLabelView
import com.gardafen.members.sdk.views.HighlightableLinkSpan
import com.gardafen.members.sdk.views.calendar.SelectionHeader
import fieldstate.FieldHost
import app.form.field.FieldView as FormTextLabel
import app.form.field.TextFieldStyle
import overlay.LayoutContainer
import overlay.ViewDecorator
import resources.DimenIds
import resources.DrawableIds
import resources.ResourceIds
import app.ui.getScreenName
import app.screens.VideoVisitListener
import app.form2.FieldStyle.TEXT as BodyTypography
import app.form2.EffraFont
import app.form2.FieldStyle.TITLE as HeaderTypography
import app.form2.TextAlignment as TextAlign
import app.form2.TextTypography
import app.form2.toTdFont
import app.form2.LayoutTextStyler.applyTextLayout
import app.ui.ColorUtils2
import app.ui.ErrorDisplay
import app.ui.FieldView
import app.ui.FontStyles
import app.ui.LinkSelectionMovement
import app.ui.SdkUtils
import app.ui.TouchLinkMovement
import app.ui.TypefaceSpan
import app.ui.linkTitleMatches
import units.DimensionUtils
import app.fields.localized
import utils.TextConverter
import app.fields.applyPadding
import java.util.Locale

open class FormTextLabelTextView : AppCompatTextView,
  FieldView,
  FieldHost,
  ErrorDisplay,
  LayoutContainer {

  /**
   * Assigned in every constructor before any setText, since the setText override reads it;
   * setTextColor and setBold write into it so that later applyTextStyle calls keep those changes.
   */
  private val style: TextFieldStyle
  private var errorStatus: Boolean = false
  /**
   * Set only by the ActivityBase constructor; applyLinks adds field-link spans only when this is
   * non-null.
   */
  private var linkHandler: VideoVisitListener? = null
  /**
   * Draws the background before the text and the border after it, and receives layouts through
   * bindLayout.
   */
  private val decorator = ViewDecorator(this)

  private var formField: Field? = null

  // Optional text appended to the displayed text as <displayText> (<helperText>)
  var helperText: CharSequence? = null
    set(value) {
      field = value
      // Re-running setText on the stored displayText rebuilds the suffix, e.g. "Phone" with helper
      // "optional" becomes "Phone (optional)"; nothing is rebuilt while displayText is empty.
      if (!TextUtils.isEmpty(this.displayText)) {
        setText(this.displayText)
      }
    }
  /**
   * Holds the text without the helper suffix, uppercased if the style asks for it; getText returns
   * this, and the action-link branch of applyLinks shows it.
   */
  private var displayText: CharSequence = ""

  /**
   * Reads the text actually shown, which includes the helper suffix and any spans.
   */
  private val fullText: CharSequence
    get() = super.getText()

  constructor(context: Context) : this(context, null)

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = android.R.attr.textViewStyle)
    : super(context, attrs, defStyleAttr) {
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
      setBackgroundResource(DrawableIds.textbox_background)
    }
    // No field is available here, so the style and the accessibility delegate are built without
    // one.
    style = TextFieldStyle(context, null)
    setFormTextLabelAccessibilityDelegate(null)
  }

  // Custom constructors
  constructor(context: ActivityBase, field: Field, vc: VideoVisitListener) : this(context, field) {
    // The Field constructor has already run, so style is ready; when it has links, displayText
    // becomes the prepared spannable, which only the action-link branch of applyLinks displays.
    linkHandler = vc
    if (style.hasLinks) {
      val sb: SpannableStringBuilder =
        SdkUtils.setLinks(field, this, -16752388, vc, context)
      displayText = sb
    }
  }


  constructor(context: Context, field: Field) : super(context) {
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
      setBackgroundResource(DrawableIds.textbox_background)
    }
    this.formField = field
    // Registers this view back on the field.
    field.view = this

    this.style = TextFieldStyle(context, field)

    // Runs through the overridden setText, so capitalization, helper text, links and font are
    // applied before the gravity and layout steps that follow.
    setText(TextConverter.convert(style.text))
    applyTextStyle()

    val gravity = when (style.textAlign) {
      TextAlign.LEFT -> Gravity.START
      TextAlign.CENTER -> Gravity.CENTER_HORIZONTAL
      TextAlign.RIGHT -> Gravity.END
    }

    setGravity(gravity)

    // Footer fields get no horizontal margin; every other field uses the content offset on both
    // sides.
    val sidePadding: Int = if (field.isFooter) {
      0
    } else {
      context.getResources().getDimensionPixelSize(DimenIds.content_field_horizontal_offset)
    }
    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    layoutParams.setMargins(sidePadding, 0, sidePadding, 0)
    setLayoutParams(layoutParams)

    // May replace the LinearLayout params just set with wrap-content RelativeLayout params when
    // the style asks for a single or same line.
    applyLayoutParams()
    applyMaxLines()

    style.layout?.let {
      bindLayout(it, false);
    }

    style.innerPadding?.let {
      applyPadding(this, it);
    }

    setOnClickListener { view ->
      onFieldClicked(field, this, view)
    }

    // Focusable only when it has an action type or a matching embedded link
    this.isFocusable = if (field.action?.type?.isEmpty() == false) true else hasFocusableLink(field)

    // With SdkCore enabled, the content description becomes a tag made from the field name and
    // screen name, and no accessibility delegate is installed.
    if (SdkCore.enabled) {
      setContentDescription("_TextLabel_${field.name}|${field.getScreenName()}")
    } else {
      setFormTextLabelAccessibilityDelegate(field)
    }
  }

  private fun hasFocusableLink(field: Field): Boolean {
    // Detect if the field text has embedded links found in field.links
    return if (field.title == null || field.links == null || field.links!!.isEmpty()) {
      false
    } else {
      field.links!!.any { link -> "http://bold" != link.url && field.linkTitleMatches(link) }
    }
  }

  private fun onFieldClicked(field: Field, label: FormTextLabelTextView, view: View) {
    // A click listener takes priority; otherwise a single link whose string equals the field text,
    // ignoring case, opens its URL, and only when hasLinks is true.
    if (field.clickActionListener != null) {
      field.clickActionListener?.onClick(field)
    } else if (label.hasLinks() && field.title != null && field.links?.isEmpty() == false && 1 == field.links!!.size && field.links!![0].string.equals(field.text.toString(), ignoreCase = true)) {
      label.linkHandler!!.showMessage(field.links!![0].url)
    }
  }

  /**
   * For each link, the first matching branch is taken: bold text, action link, sole link-field, or
   * link-field inside the title.
   */
  private fun applyLinks() {

    // Empty text gets no spans.
    if (fullText.isEmpty()) return

    var text = SpannableString(fullText)
    if (formField?.links != null) {
      for (link in formField!!.links) {
        val url = link.url ?: continue
        when {
          "http://bold" == url && formField!!.title.contains(link.string) -> {
            movementMethod = LinkMovementMethod.getInstance()

            // Bold
            val indexOf = text.toString().indexOf(link.string)
            // Only the first occurrence is bolded; an unmatched string is skipped.
            if (indexOf != -1) {
              val font = FontStyles.fieldBodyFont().inBold()
              text.setSpan(TypefaceSpan(font.typeface),
                indexOf,
                indexOf + link.string.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
              )
            }
          }
          url.startsWith("http://gardafen/action/call") || url.startsWith("http://gardafen/action/screen") -> {
            // Action links show the prepared spannable text
            movementMethod = LinkSelectionMovement.getInstance()
            // The prepared displayText replaces everything, and the return skips the remaining
            // links, any bold spans built so far and the helper suffix.
            super.setText(displayText, BufferType.SPANNABLE)
            return
          }
          link.field != null && link.field.params.contains("TDFieldOptionIsLink") && linkHandler != null
            && formField!!.links.size == 1 -> {
            // Link as a field
            movementMethod = TouchLinkMovement()
            // The shown text becomes only the link string, e.g. a title "Read terms" with link
            // "terms" shows just "terms", and indexOf below is therefore 0.
            text = SpannableString(link.string);
            val clickable = object : HighlightableLinkSpan(-16752388) {
              override fun onClick(view: View) {
                // With the voice assistant on, link clicks go through the context menu instead.
                if (!hasLinks()) {
                  linkHandler!!.showMessage(link.url)
                }
              }
            }
            val linkIndex = text.toString().indexOf(link.string)
            text.setSpan(clickable, linkIndex, linkIndex + link.string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
          }
          link.field != null && linkHandler != null && formField!!.title.contains(link.string) -> {
            // Link as a field
            movementMethod = TouchLinkMovement()
            val clickable = object : HighlightableLinkSpan(style.textColor) {
              override fun onClick(view: View) {
                if (!hasLinks()) {
                  linkHandler!!.showMessage(link.url)
                }
              }
            }
            val linkIndex = text.toString().indexOf(link.string)
            // indexOf is case-sensitive, so a capitalized label may not contain a mixed-case link
            // string and then gets no span.
            if (linkIndex != -1) {
              text.setSpan(clickable, linkIndex, linkIndex + link.string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
          }
        }
      }
    }
    super.setText(text, BufferType.SPANNABLE)
  }

  fun hasLinks(): Boolean {
    // Counts every link, including the bold marker.
    return SdkCore.isVoiceAssistantEnabled() && (formField?.links?.size ?: 0) > 0
  }

  fun refreshLinks() {
    applyLinks()
  }

  private fun applyMaxLines() {
    // maxLines and end ellipsis apply only when both the flag and a count are present.
    if (style.hasNumberOfLines) {
      val lines = style.numberOfLines
      if (lines != null) {
        maxLines = lines.toInt()
        ellipsize = TextUtils.TruncateAt.END
      }
    }
  }

  private fun applyLayoutParams() {
    if (style.singleLine || style.sameLine) {
      val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
      if (style.rightAligned) {
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
      }
      layoutParams = params
    }
  }

  override fun setText(text: CharSequence, type: BufferType) {
    // Capitalize if the style asks for it and append any helper text
    var textToSet = text
    if (!TextUtils.isEmpty(text)) {
      if (style.capitalized) {
        // Capitalization applies only to the main text; the helper text keeps its case, e.g.
        // "Name" with helper "required" shows "NAME (required)".
        textToSet = textToSet.toString().uppercase(Locale.getDefault())
      }
      displayText = textToSet
      textToSet = if (!helperText.isNullOrBlank()) {
        String.format("%s (%s)", displayText, helperText)
      } else {
        displayText
      }
    } else {
      // Empty input is stored too, so getText returns empty.
      displayText = textToSet
    }
    super.setText(textToSet, type)
    // Reads the text just set and may set it again with spans.
    applyLinks()
    if (!textToSet.isBlank()) {
      applyTextStyle()
    }
  }

  override fun setLayerType(layerType: Int, paint: Paint?) {
    // Markdown labels keep their current layer type
    formField?.params?.let {
      // Markdown labels ignore layer type changes.
      if (it.contains("TDFieldOptionMarkdown")) return
    }
    super.setLayerType(layerType, paint)
  }

  private fun applyTextStyle() {
    // Color is applied first, so it holds even when a font layout takes over below.
    super.setTextColor(style.textColor)

    // Allow layouts to override font styles
    val layout = formField?.takeIf { EffraFont.hasFontLayout(it) }?.layout
    if (layout != null) {
      // A font layout replaces typography, line height, bold and scale handling entirely.
      applyTextLayout(this, layout)
      return
    }
    var typographyStyle: TextTypography = BodyTypography
    if (style.headerFont) typographyStyle = HeaderTypography
    val lineHeight = typographyStyle.lineHeight
    // Line height is converted to pixels from the typography value.
    if (lineHeight != null) TextViewCompat.setLineHeight(this,
      DimensionUtils.toPixels(lineHeight.toInt()))
    var font = typographyStyle.toTdFont()
    if (style.bold) {
      font = font.inBold()
    }
    if (TDFont.limitFontScale(formField)) {
      // Caps font scaling at 1.2 for fields that ask for a limited scale.
      TDFont.setFont(this, font, 1.2f)
    } else {
      TDFont.setFont(this, font)
    }
  }

  override fun getBottomMargin(): Int =
    resources.getDimensionPixelSize(DimenIds.form_field_default_bottom_margin)

  override fun onCreateContextMenu(menu: ContextMenu) {
    // Only with the voice assistant on and at least one link; the context is cast to ActivityBase
    // to mark the menu open.
    if (SdkCore.isVoiceAssistantEnabled()) {
      if (formField!!.links.size > 0) {
        val activity = context as ActivityBase
        activity.contextMenuOpen = true
        activity.onContextMenuOpened()
        menu.clear()


        // Gather list of valid links
        val linkList: MutableList<Link> = ArrayList()
        for (link in formField!!.links) {
          // The bold marker is left out of the menu.
          if (link.url != "http://bold") {
            linkList.add(link)
          }
        }

        if (linkList.isNotEmpty()) {
          menu.setHeaderTitle("Links".localized())
          for (link in linkList) {
            menu.add(link.string).setOnMenuItemClickListener {
              linkHandler!!.showMessage(link.url)
              true
            }
          }
          menu.add("Close".localized()).setOnMenuItemClickListener {
            menu.close()
            true
          }
        }
        // Announced even when every link was a bold marker and no items were added.
        announceForAccessibility("Links menu open".localized())
      }
    }
    super.onCreateContextMenu(menu)
  }

  override fun getField(): Field? = formField

  override fun setErrorStatus(status: Boolean) {
    errorStatus = status
  }

  override fun isValid(): Boolean = !errorStatus

  /**
   * The label holds no value: getFieldValue returns null and setFieldValue ignores its input.
   */
  override fun getFieldValue(): String? = null

  override fun setFieldValue(value: Any?) {}

  /**
   * Returns the text without the helper suffix or spans.
   */
  override fun getText(): CharSequence = displayText.toString()

  override fun onDraw(canvas: Canvas) {
    decorator.drawBackground(canvas)
    super.onDraw(canvas)
    decorator.drawBorder(canvas)
  }

  override fun bindLayout(layout: Layout, redraw: Boolean) {
    decorator.bindLayout(layout, redraw)
  }

  override fun reset() {
  }

  override fun refresh() {
    applyTextStyle()
  }

  override fun applyProperty(property: FieldProperty): Boolean {
    // Only TEXT is handled; it updates the shown text and the field title, then rebuilds the
    // delegate so accessibility reads the new title.
    return when (property.type) {
      FieldProperty.Type.TEXT -> {
        val text = property.value
        setText(text)
        formField!!.title = text
        ViewCompat.setAccessibilityDelegate(this,
          FormLabelAccessibility(this, formField))
        true
      }
      else -> false
    }
  }

  override fun setTextColor(color: Int) {
    super.setTextColor(color)
    // Storing the color lets the press handling and applyTextStyle restore it.
    style.textColor = color
  }

  /*
    Inside form fields and table rows the default touch handling applies
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Returning false leaves the touch to the parent.
    if (!isEnabled || !shouldHandleTouch()) return false
    val currentField = formField
    // Labels with links, or without a click listener, use the default handling so link spans work.
    if (currentField != null && (currentField.links.size > 0 || currentField.clickActionListener == null)) return super.onTouchEvent(event)

    // Inside form fields, label views and details table rows the default handling applies.
    if (parent is FormFieldView ||
      parent is FormTextLabelView ||
      (parent is RelativeLayout && (parent as RelativeLayout).id == (ResourceIds.details_table_row)
    )) {
      return super.onTouchEvent(event)
    }

    if (event.action == MotionEvent.ACTION_DOWN ||
      event.action == MotionEvent.ACTION_MOVE)
    {
      // The text darkens while the press is down or moving and returns to the style color on any
      // other action.
      super.setTextColor(ColorUtils2.darken(style.textColor))
    } else {
      super.setTextColor(style.textColor)
    }

    // Notify clickAction listener
    if (event.action == MotionEvent.ACTION_UP) {
      // This fires the click listener, which leads to onFieldClicked.
      callOnClick()
    }

    // Forward the touch to the containing label or footer button
    if (parent is FormTextLabel) {
      (parent as FormTextLabel).handleTouch(event, false)
    } else if (parent is FooterIconButton) {
      (parent as FooterIconButton).onTouchEvent(event)
    }
    // The touch is consumed whether or not a parent received it.
    return true
  }

  private fun shouldHandleTouch(): Boolean {
    // Clickable or linked labels, and labels inside containers that relay touches
    return formField?.clickActionListener != null
      || hasLinks()
      || (formField?.links?.size ?: 0) > 0
      || parent is FormFieldView
      || parent is FormTextLabelView
      || parent is FormTextLabel
      || parent is FooterIconButton
      || parent is SelectionHeader
      || (parent is RelativeLayout && (parent as RelativeLayout).id == ResourceIds.details_table_row)
      || (parent is LinearLayout && (parent as LinearLayout).id == ResourceIds.cards_form_layout)
  }

  fun setBold(bold: Boolean) {
    // Stored in the style, so later style refreshes keep it.
    style.bold = bold
    applyTextStyle()
  }

  override fun setErrorMessage(message: String?) {
    super.setErrorMessage(message)
  }

  fun setFormTextLabelAccessibilityDelegate(field: Field?) {
    ViewCompat.setAccessibilityDelegate(this, FormLabelAccessibility(this, field))
  }
}
