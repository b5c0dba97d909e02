/*
 * Converts a Padding's four sides through dp and applies them as layout margins.
 */
package app.fields

import android.view.ViewGroup
import app.dimens.dp
import com.gardafen.members.sdk.views.Padding

internal fun ViewGroup.MarginLayoutParams.applyPadding(padding: Padding): Unit =
    setMargins(
        padding.left.dp,
        padding.top.dp,
        padding.right.dp,
        padding.bottom.dp
    )
