/*
 * Lists document types in a RecyclerView for the user to pick from. At bind time the factory turns
 * each DocumentItem into a DocumentDisplayItem, and the view holder fills the icon, title and
 * subtitle from it. A tap reports the document type to onDocumentClick, plus the title and pages
 * for generic items. DiffCallback decides which rows change when a new list is submitted.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.databinding.IxsafenItemRestrictedDocumentSelectionDocumentTypeBinding
import com.ixsafen.android.sdk.capture.document.DocumentPages

internal class DocumentAdapter(
    private val onDocumentClick: (
        DocumentType,
        String?,
        DocumentPages?
    ) -> Unit,
    private val itemFactory: DocumentDisplayItemFactory = DocumentDisplayItemFactoryImpl()
) : ListAdapter<DocumentItem, DocumentAdapter.DocumentViewHolder>(DiffCallback()) {

    override fun onBindViewHolder(
        holder: DocumentViewHolder,
        position: Int
    ) {
        val documentItem = getItem(position)
        // The display item is built again on every bind rather than cached, so the factory runs
        // each time a row is bound.
        val documentDisplayItem = itemFactory.getFor(documentItem)
        holder.bind(documentDisplayItem, onDocumentClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        return DocumentViewHolder(
            IxsafenItemRestrictedDocumentSelectionDocumentTypeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    class DocumentViewHolder(binding: IxsafenItemRestrictedDocumentSelectionDocumentTypeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val icon: ImageView = binding.ivDocumentIcon
        private val title: TextView = binding.tvDocumentType
        private val subtitle: TextView = binding.tvDescription

        fun bind(
            documentItem: DocumentDisplayItem,
            onDocumentClick: (
                DocumentType,
                String?,
                DocumentPages?
            ) -> Unit
        ) {
            icon.setImageResource(documentItem.iconRes)
            val isGeneric = documentItem is GenericDocumentDisplayItem
            // The title falls back in this order: a non-zero titleId string resource wins;
            // otherwise a generic item shows its own title and any other item shows its type's id.
            // For example, a type that the factory maps to titleId 0 displays documentType.id.
            val titleValue = if (isGeneric) {
                (documentItem as GenericDocumentDisplayItem).title
            } else {
                documentItem.documentType.id
            }
            title.text =
                if (documentItem.titleId != 0) itemView.context
                    .getString(documentItem.titleId) else titleValue
            val titleText = if (isGeneric) {
                (documentItem as? GenericDocumentDisplayItem)?.subtitle
            } else null
            // The subtitle follows the same rule. With subtitleId 0, a generic item shows its
            // subtitle, and a non-generic one gets an empty string because titleText is null.
            subtitle.text =
                if (documentItem.subtitleId != 0) itemView.context
                    .getString(documentItem.subtitleId) else titleText.orEmpty()
            val genericDocumentPages = if (isGeneric) {
                (documentItem as? GenericDocumentDisplayItem)?.genericDocumentPages
            } else null
            val documentName = if (isGeneric) {
                (documentItem as? GenericDocumentDisplayItem)?.title
            } else null
            // The listener captures the values computed above, so rebinding a recycled holder
            // replaces it with one for the new item.
            itemView.setOnClickListener {
                onDocumentClick(
                    documentItem.documentType,
                    documentName,
                    genericDocumentPages
                )
            }
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<DocumentItem>() {

        /**
         * Rows are matched by the type's id alone, so two items with the same id count as the same
         * row.
         */
        override fun areItemsTheSame(oldItem: DocumentItem, newItem: DocumentItem): Boolean {
            return oldItem.documentType.id == newItem.documentType.id
        }

        override fun areContentsTheSame(oldItem: DocumentItem, newItem: DocumentItem): Boolean {
            // Non-generic pairs compare by type only. When either side is GENERIC, both are read
            // as GenericDocumentItem and their titles must match too.
            return if ((oldItem.documentType != DocumentType.GENERIC
                    && newItem.documentType != DocumentType.GENERIC)) {
                oldItem.documentType == newItem.documentType
            } else {
                oldItem.documentType == newItem.documentType
                        && (oldItem as GenericDocumentItem).title == (newItem as GenericDocumentItem).title
            }
        }
    }

}
