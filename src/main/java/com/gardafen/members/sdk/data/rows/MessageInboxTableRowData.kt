/*
 * Adapts a TDMessageV2 into an inbox table row by handing TableRowData the title, the subtitle as
 * a SpannableStringBuilder, a null, the raw data, true and the controller.
 */
package com.gardafen.members.sdk.data.rows

import android.text.SpannableStringBuilder
import app.screens2.BaseScreen
import com.gardafen.members.sdk.data.message.TDMessageV2
import palette.PaletteColors

/**
 * rowPosition and colorManager are stored only on this class and are not passed to TableRowData.
 */
data class MessageInboxTableRowData(
  val tdMessageV2: TDMessageV2,
  val controller: BaseScreen?,
  val rowPosition: Int? = null,
  val colorManager: PaletteColors
) : TableRowData(
    tdMessageV2.title,
    SpannableStringBuilder(tdMessageV2.subtitle),
    null,
    tdMessageV2.rawData,
    true,
    controller
  )
