/*
 * Exposes four layout ids as static fields through @JvmField; a different class from
 * res.DialogLayouts despite sharing its name.
 */
package uk

import com.gardafen.members.sdk.R

object DialogLayouts {
    @JvmField val controlButtons = R.layout.vct_control_buttons
    @JvmField val bottomWarning = R.layout.vct_bottom_warning
    @JvmField val vct_main_preview_container = R.layout.vct_main_preview_container
    @JvmField val vct_thumbnail_container = R.layout.vct_thumbnail_container
}
