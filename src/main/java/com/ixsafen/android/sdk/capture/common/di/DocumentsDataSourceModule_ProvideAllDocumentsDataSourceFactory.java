/*
 * Supplies an AllDocumentsDataSource to Dagger by taking a remote source, a local source and the
 * remote config from three injected providers. It hands them to
 * DocumentsDataSourceModule.provideAllDocumentsDataSource. Instances come from create and give
 * values through get. The static provideAllDocumentsDataSource can also be called directly with
 * ready-made arguments.
 */
package com.ixsafen.android.sdk.capture.common.di;

import com.ixsafen.android.sdk.capture.document.supported.data.local.datasource.AllDocumentsLocalDataSourceImpl;
import com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource.AllDocumentsDataSource;
import com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource.AllDocumentsRemoteDataSourceImpl;
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentsDataSourceModule_ProvideAllDocumentsDataSourceFactory implements Factory {
    private final Provider remoteSourceProvider;
    private final Provider localSourceProvider;
    private final Provider ixsafenRemoteConfigProvider;

    @Override
    public AllDocumentsDataSource get() {
        // Each call asks all three providers again and casts each result to its concrete type, so
        // a provider that yields another type fails here with ClassCastException. The arguments
        // are passed in the module method's order: remote, local, config.
        return provideAllDocumentsDataSource((AllDocumentsRemoteDataSourceImpl)this.remoteSourceProvider.get(), (AllDocumentsLocalDataSourceImpl)this.localSourceProvider.get(), (IxsafenRemoteConfig)this.ixsafenRemoteConfigProvider.get());
    }

    public DocumentsDataSourceModule_ProvideAllDocumentsDataSourceFactory(Provider remoteSourceProvider, Provider localSourceProvider, Provider ixsafenRemoteConfigProvider) {
        this.remoteSourceProvider = remoteSourceProvider;
        this.localSourceProvider = localSourceProvider;
        this.ixsafenRemoteConfigProvider = ixsafenRemoteConfigProvider;
    }

    public static DocumentsDataSourceModule_ProvideAllDocumentsDataSourceFactory create(Provider remoteSourceProvider, Provider localSourceProvider, Provider ixsafenRemoteConfigProvider) {
        return new DocumentsDataSourceModule_ProvideAllDocumentsDataSourceFactory(remoteSourceProvider, localSourceProvider, ixsafenRemoteConfigProvider);
    }

    public static AllDocumentsDataSource provideAllDocumentsDataSource(AllDocumentsRemoteDataSourceImpl remoteSource, AllDocumentsLocalDataSourceImpl localSource, IxsafenRemoteConfig ixsafenRemoteConfig) {
        // checkNotNullFromProvides throws NullPointerException if the module method returns null,
        // so no caller ever receives a null data source from here.
        return (AllDocumentsDataSource) Preconditions.checkNotNullFromProvides(DocumentsDataSourceModule.provideAllDocumentsDataSource(remoteSource, localSource, ixsafenRemoteConfig));
    }
}
