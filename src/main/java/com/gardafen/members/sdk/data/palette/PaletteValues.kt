/*
 * Lists the named colour slots a palette can define. Each constant's string is the exact property
 * key that TDPalette looks up, so renaming a string changes which stored key is read. Keys are
 * camelCase, such as "selectedBackground".
 */
package com.gardafen.members.sdk.data.palette

import enums2.EnumAdapter
import app.ui.StringSource

enum class PaletteValues(override val string: String) : StringSource {

    PRIMARY("primary"),
    SECONDARY("secondary"),
    TERTIARY("tertiary"),

    BACKGROUND("background"),
    SELECTED_BACKGROUND("selectedBackground"),
    BORDER("border"),
    SELECTED_BORDER("selectedBorder"),

    TIMESTAMP("timestamp"),

    TEXT("text"),
    ACTION_TEXT("actionText"),
    ACTION_DISABLE_TEXT("actionDisableText"),
    SEPARATOR("separator"),
    ACTIVE("active"),
    DISABLED("disabled"),
    DEFAULT("default"),
    OUTLINE("outline"),

    TEXT_INPUT("textInput"),
    TEXT_INPUT_OUTLINE("textInputOutline"),

    AVATAR_BACKGROUND("avatarBackground"),
    AVATAR_TEXT("avatarText"),

    FAST_SCROLL("fastScroll"),

    ARROW("arrow"),

    NEW_MESSAGE("newMessage");

    /**
     * Companion is an EnumAdapter bound to this enum's class, reachable as PaletteValues.Factory.
     */
    companion object Factory : EnumAdapter<PaletteValues>(PaletteValues::class)
}
