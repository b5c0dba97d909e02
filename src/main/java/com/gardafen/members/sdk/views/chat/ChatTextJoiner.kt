package com.gardafen.members.sdk.views.chat

// Joins the non-empty parts with a bullet separator.
internal fun ChatItemView.joinNonEmpty(first: String?, second: String?): String {
    // Example: ("a", "b") gives "a • b". ("a", "") gives "a", and two empty parts give "".
    return listOf(first, second)
        .filter { !it.isNullOrEmpty() }
        .joinToString(" " + "•" + " ")
}
