/*
 * Supplies the document-list data source and its mapper. The remote or the local implementation of
 * AllDocumentsDataSource is chosen by a remote-config flag, which is read on every call.
 */
package com.ixsafen.android.sdk.capture.common.di

import com.ixsafen.android.sdk.capture.document.supported.data.SupportedDocumentMapper
import com.ixsafen.android.sdk.capture.document.supported.data.local.datasource.AllDocumentsLocalDataSourceImpl
import com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource.AllDocumentsDataSource
import com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource.AllDocumentsRemoteDataSourceImpl
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig

object DocumentsDataSourceModule {

    @JvmStatic
    fun provideAllDocumentsDataSource(
        remoteSource: AllDocumentsRemoteDataSourceImpl,
        localSource: AllDocumentsLocalDataSourceImpl,
        ixsafenRemoteConfig: IxsafenRemoteConfig,
    ): AllDocumentsDataSource = if (ixsafenRemoteConfig.documentCapture.isRemoteDocumentListEnabled) {
        remoteSource
    } else {
        localSource
    }

    /**
     * Creates a new mapper on every call.
     */
    fun provideDocumentMapper(): SupportedDocumentMapper = SupportedDocumentMapper()
}
