/*
 * Small helpers for showing fields: colour and range checks, reading attachments from field JSON,
 * phone number length checks through libphonenumber, attachment icons, icon margins and readable
 * file sizes. The functions are independent and share no state.
 */
package app.fields

import app.res.DrawableIds
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.dimens.dp
import app.ui.SdkUtils
import app.ui.fieldData
import com.gardafen.members.sdk.api.ApiUtils.FileTypeMapper
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.message.AttachmentData
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import org.json.JSONArray
import palette.PaletteColors
import java.util.Locale

/**
 * Returns null when the receiver equals PaletteColors.brandColor.
 */
val Int.nullIfUnset: Int?
    get() = takeIf { it != PaletteColors.brandColor }

/**
 * True when subRange lies within this range with the same step; 1..10 holds 2..5 but not 0..5.
 */
fun IntRange.contains(subRange: IntRange) =
    first <= subRange.first && last >= subRange.last && step == subRange.step

/**
 * Prefers the "attachments" array, otherwise wraps a single "attachment" object in a one-element
 * array.
 */
val Field.attachments: JSONArray?
    get() = fieldData?.optJSONArray("attachments")
        ?: fieldData?.optJSONObject("attachment")?.let { JSONArray().apply { put(it) } }


/**
 * Counts the digits of the country code plus the national number, so code 1 with a ten-digit
 * national number gives 11.
 */
fun Phonenumber.PhoneNumber.getNumberLength(): Int = (countryCode.toString() + nationalNumber).length

fun PhoneNumberUtil.isValidLength(number: Int, countryISO: String): Boolean =
    expectedLength(countryISO)?.let { number == it } == true

fun PhoneNumberUtil.expectedLength(countryISO: String): Int? = getExampleNumber(countryISO)?.getNumberLength()

fun ImageView.setAttachmentIcon(attachmentData: AttachmentData?) {
    val fileType = attachmentData?.attachmentExtension?.lowercase(Locale.ROOT)
    val drawableIcon = when (fileType) {
        FileTypeMapper.PDF.value -> DrawableIds.attachmentPdf
        FileTypeMapper.DOC.value -> DrawableIds.attachmentDoc
        FileTypeMapper.DOCX.value -> DrawableIds.attachmentDocx
        FileTypeMapper.XLS.value -> DrawableIds.attachmentXls
        FileTypeMapper.XLSX.value -> DrawableIds.attachmentXlsx
        FileTypeMapper.GIF.value -> DrawableIds.attachmentGif
        else -> DrawableIds.attachmentGeneric
    }
    setImageResource(drawableIcon)
}

fun ImageView.setIconWithMargin(icon: Int, margin: Int, closeIconMarginEnd: Int) {
    visibility = View.VISIBLE
    setImageResource(icon)
    (layoutParams as LinearLayout.LayoutParams).apply {
        leftMargin = margin
        rightMargin = if (SdkUtils.isStandaloneSdk()) 8.dp else closeIconMarginEnd
        // Reassigning the params makes the view lay out with the new margins.
        layoutParams = this
    }
}

val Int.formatFileSize: String
    get() {
        val fileSizeInKB = this / 1024
        var fileSizeFormat: String
        // 5,000,000 bytes gives 4882 KB, which falls in the second range and prints as 4.0 MB
        // after whole-number division; under 1024 bytes the KB value is 0 and the raw byte count
        // is shown.
        fileSizeFormat = when (fileSizeInKB) {
            in 1..1023 -> "$fileSizeInKB KB"
            in 1024..1024 * 1024 -> {
                val fileSizeInMB = fileSizeInKB / 1024
                fileSizeInMB.toFloat().toString() + " MB"
            }

            in 1024 * 1024 + 1..Int.MAX_VALUE -> {
                val fileSizeInGB = fileSizeInKB / 1024 / 1024
                fileSizeInGB.toFloat().toString() + " GB"
            }

            else -> "$this byte"
        }
        return fileSizeFormat
    }
