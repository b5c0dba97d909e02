package app.dialog.layout

import com.gardafen.members.sdk.data.TDDialog

/** Applies a dialog's data to its views. */
interface ContentBinder {
    fun apply(dialogData: TDDialog)
}
