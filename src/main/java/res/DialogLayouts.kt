/*
 * Exposes two layout ids from R; @JvmField makes them static fields for Java.
 */
package res

import com.gardafen.members.sdk.R

object DialogLayouts {
    @JvmField val dialogLarge = R.layout.vct_dialog_large
    @JvmField val dialogSmall = R.layout.vct_dialog_small
}
