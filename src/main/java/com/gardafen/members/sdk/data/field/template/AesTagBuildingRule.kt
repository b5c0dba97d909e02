/*
 * Defines three tag-building rules, each exposing its lowercase string through StringSource.
 */
package com.gardafen.members.sdk.data.field.template

import enums2.EnumAdapter
import app.ui.StringSource

internal enum class AesTagBuildingRule(override val string: String) : StringSource {
    ALL_TAGS("all_tags"),
    OTHER_TAGS("other_tags"),
    CURRENT_TAG("current_tag");

    /**
     * EnumAdapter supplies the fromString lookup by these strings.
     */
    companion object Factory : EnumAdapter<AesTagBuildingRule>(AesTagBuildingRule::class)
}
