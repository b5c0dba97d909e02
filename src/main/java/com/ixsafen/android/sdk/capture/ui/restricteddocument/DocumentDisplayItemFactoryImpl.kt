/*
 * Builds display items for the document list. Generic items carry their own title, subtitle and
 * pages. Every other item is looked up by its DocumentType in a fixed table of icon and string
 * resources.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.R

internal class DocumentDisplayItemFactoryImpl : DocumentDisplayItemFactory {

    /**
     * Passport is the only listed type with the photo-page subtitle; the identity card, licence,
     * residence permit, visa and work permit use the front-and-back one. Visa reuses the
     * identity-card icon and work permit the residence-permit icon. Any other type gets the
     * residence-permit icon and 0 for both strings, which the adapter reads as no resource and
     * replaces with the type id and an empty subtitle.
     */
    private fun getFor(type: DocumentType): DocumentDisplayItem {
        return when (type) {
            DocumentType.PASSPORT -> DocumentDisplayItem(
                type,
                R.drawable.ixsafen_restricted_doc_ic_passport,
                R.string.ixsafen_doc_select_button_passport,
                R.string.ixsafen_doc_select_subtitle_photo_page
            )
            DocumentType.NATIONAL_IDENTITY_CARD -> DocumentDisplayItem(
                type,
                R.drawable.ixsafen_restricted_doc_ic_national_identity_card,
                R.string.ixsafen_doc_select_button_id,
                R.string.ixsafen_doc_select_subtitle_front_back
            )
            DocumentType.DRIVING_LICENCE -> DocumentDisplayItem(
                type,
                R.drawable.ixsafen_restricted_doc_ic_driving_licence,
                R.string.ixsafen_doc_select_button_license,
                R.string.ixsafen_doc_select_subtitle_front_back
            )
            DocumentType.RESIDENCE_PERMIT -> DocumentDisplayItem(
                type,
                R.drawable.ixsafen_restricted_doc_ic_residence_permit,
                R.string.ixsafen_doc_select_button_permit,
                R.string.ixsafen_doc_select_subtitle_front_back
            )
            DocumentType.VISA -> DocumentDisplayItem(
                type,
                R.drawable.ixsafen_restricted_doc_ic_national_identity_card,
                R.string.ixsafen_doc_select_button_visa,
                R.string.ixsafen_doc_select_subtitle_front_back
            )
            DocumentType.WORK_PERMIT -> DocumentDisplayItem(
                type,
                R.drawable.ixsafen_restricted_doc_ic_residence_permit,
                R.string.ixsafen_doc_select_button_permit_work,
                R.string.ixsafen_doc_select_subtitle_front_back
            )
            else -> DocumentDisplayItem(
                type,
                R.drawable.ixsafen_restricted_doc_ic_residence_permit,
                0,
                0
            )
        }
    }

    /**
     * The branch tests for GenericDocumentItem rather than the type, so a generic item's pages
     * pass to the display item and then to the click callback.
     */
    override fun getFor(documentItem: DocumentItem): DocumentDisplayItem {
        return if (documentItem is GenericDocumentItem) {
            GenericDocumentDisplayItem(
                title = documentItem.title,
                subtitle = documentItem.subtitle,
                genericDocumentPages = documentItem.pages
            )
        } else {
            getFor(documentItem.documentType)
        }
    }
}
