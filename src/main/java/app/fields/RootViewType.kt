/*
 * Lists the root view kinds, each paired with a string key through StringSource, with an
 * EnumAdapter companion for this private enum.
 */
package app.fields

import enums2.EnumAdapter
import app.ui.StringSource

private enum class RootViewType(override val string: String) : StringSource {
    CONTAINER_ROOT_VIEW("container"),
    FOOTER_ROOT_VIEW("footer"),
    PROGRESS_BAR_ROOT_VIEW("progressBar"),
    SCREEN_CONTAINER_ROOT_VIEW("screenContainer"),
    UNKNOWN("");

    @Suppress("unused")
    companion object Factory : EnumAdapter<RootViewType>(RootViewType::class)
}
