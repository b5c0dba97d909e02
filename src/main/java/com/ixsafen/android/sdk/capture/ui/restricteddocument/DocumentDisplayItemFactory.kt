package com.ixsafen.android.sdk.capture.ui.restricteddocument

/**
 * Maps a DocumentItem to the icon and text used to show it in the list.
 */
internal interface DocumentDisplayItemFactory {
    fun getFor(documentItem: DocumentItem): DocumentDisplayItem
}
