/*
 * Supplies the SupportedDocumentMapper by calling provideDocumentMapper on the
 * DocumentsDataSourceModule singleton. It fails fast with NullPointerException if that method
 * returns null.
 */
package com.ixsafen.android.sdk.capture.common.di;

import com.ixsafen.android.sdk.capture.document.supported.data.SupportedDocumentMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentsDataSourceModule_ProvideDocumentMapperFactory implements Factory {

    @Override
    public SupportedDocumentMapper get() {
        return provideDocumentMapper();
    }

    public static DocumentsDataSourceModule_ProvideDocumentMapperFactory create() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        /**
         * This holder defers building the single stateless factory until create first reads it,
         * and every later call to create returns the same object.
         */
        private static final DocumentsDataSourceModule_ProvideDocumentMapperFactory INSTANCE = new DocumentsDataSourceModule_ProvideDocumentMapperFactory();
    }

    public static SupportedDocumentMapper provideDocumentMapper() {
        return (SupportedDocumentMapper) Preconditions.checkNotNullFromProvides(DocumentsDataSourceModule.INSTANCE.provideDocumentMapper());
    }
}
