package app.fields

import app.form2.DecorationType
import app.ui.getOrNull
import com.gardafen.members.sdk.data.TDDialog

/**
 * Zero or negative durations are dropped to null, so such a dialog is not auto-dismissed.
 */
val TDDialog.autoDismissDuration: Long?
    // Auto-dismissable dialog
    get() = data?.getOrNull<Long>("autoDismissDuration")?.takeIf { it > 0 }

/**
 * Either flag alone is enough, and a missing data map counts as false.
 */
val TDDialog.isNonBlocking: Boolean
    // Non-blocking dialog background
    get() = data?.getOrNull<Boolean>("isNonBlocking") == true ||
            // A StickerSheet background also makes the dialog non-blocking
            layout?.backgroundStyle == DecorationType.DIALOG_STICKERSHEET
