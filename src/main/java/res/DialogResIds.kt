/*
 * Mirrors six view ids from R.id; @JvmField makes each a static field, so Java reads
 * DialogResIds.closeButton directly rather than through INSTANCE.
 */
package res

import com.gardafen.members.sdk.R

object DialogResIds {
    @JvmField val dialogTitle = R.id.dialogTitle
    @JvmField val dialogMessage = R.id.dialogMessage
    @JvmField val closeButton = R.id.closeButton
    @JvmField val positiveButton = R.id.positiveButton
    @JvmField val negativeButton = R.id.negativeButton
    @JvmField val neutralButton = R.id.neutralButton
}
