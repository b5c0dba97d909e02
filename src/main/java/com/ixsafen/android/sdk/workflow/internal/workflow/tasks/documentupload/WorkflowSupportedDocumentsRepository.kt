/*
 * Holds the supported documents; volatile so a newly assigned list is visible to every thread.
 */
package com.ixsafen.android.sdk.workflow.internal.workflow.tasks.documentupload

import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocument

class WorkflowSupportedDocumentsRepository {
    @Volatile
    var supportedDocuments: List<SupportedDocument> = emptyList()
}
