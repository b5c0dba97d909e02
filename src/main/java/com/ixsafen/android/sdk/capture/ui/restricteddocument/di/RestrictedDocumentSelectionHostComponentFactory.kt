/*
 * Builds the object graph for restricted document selection by hand from generated factories. Each
 * call to create makes a fresh graph. The JSON instance, mapper and local data source feed the
 * remote data source, and together with the shared remote config they yield the data source behind
 * one SupportedDocumentsRepository. That repository, one navigation object and one analytics
 * instance are shared by the host view model factory and the selection view model provider. The
 * returned component injects these into the two fragments.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.di

import android.content.Context
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.di.DocumentsDataSourceModule_ProvideAllDocumentsDataSourceFactory
import com.ixsafen.android.sdk.capture.common.di.DocumentsDataSourceModule_ProvideDocumentMapperFactory
import com.ixsafen.android.sdk.capture.document.supported.data.SupportedDocumentMapper
import com.ixsafen.android.sdk.capture.document.supported.data.local.datasource.AllDocumentsLocalDataSourceImpl_Factory
import com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource.AllDocumentsDataSource
import com.ixsafen.android.sdk.capture.document.supported.data.remote.datasource.AllDocumentsRemoteDataSourceImpl
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.trackers.ScreenTracker
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig
import com.ixsafen.android.sdk.capture.internal.performance.trackers.ScreenLoadTracker
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.GetCurrentCountryCodeUseCase
import com.ixsafen.android.sdk.capture.internal.ui.countryselection.SupportedDocumentsRepository
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionFragment
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionFragment_MembersInjector
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionViewModel_Factory
import com.ixsafen.android.sdk.capture.ui.restricteddocument.host.RestrictedDocumentHostFragment
import com.ixsafen.android.sdk.capture.ui.restricteddocument.host.RestrictedDocumentHostFragment_MembersInjector
import com.ixsafen.android.sdk.capture.ui.restricteddocument.host.RestrictedDocumentHostViewModel_Factory
import com.ixsafen.android.sdk.capture.ui.restricteddocument.host.RestrictedDocumentHostViewModel_Factory_Impl
import com.ixsafen.android.sdk.capture.utils.RawResourceReader
import com.ixsafen.android.sdk.capture.utils.TimeProvider
import com.ixsafen.api.client.IxsafenFetcher
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import javax.inject.Provider
import kotlinx.serialization.json.Json

@Suppress("UNCHECKED_CAST")
internal class RestrictedDocumentSelectionHostComponentFactory(
    private val context: Context,
    private val sdkToken: String?,
) : RestrictedDocumentSelectionHostComponent.Factory {

    override fun create(): RestrictedDocumentSelectionHostComponent {
        // One Json instance, with unknown keys ignored, serves both data sources.
        val json = InstanceFactory.create(Json { ignoreUnknownKeys = true })
        val mapper = DocumentsDataSourceModule_ProvideDocumentMapperFactory.create() as Provider<SupportedDocumentMapper>
        // DoubleCheck caches the first instance, so the local data source is built once per graph
        // and reused by the remote one.
        val local = DoubleCheck.provider(AllDocumentsLocalDataSourceImpl_Factory.create(InstanceFactory.create(RawResourceReader(context)), json, mapper))
        // A null token becomes an empty string.
        val fetcher = IxsafenFetcher(context.getString(R.string.ixsafen_api_base_url), { sdkToken.orEmpty() })
        // Built once per graph, the remote data source receives the cached local instance.
        val remote = DoubleCheck.provider(Provider { AllDocumentsRemoteDataSourceImpl(fetcher, json.get(), mapper.get(), local.get()) })
        // The generated module factory receives both sources and the shared remote config, and the
        // cast gives its result the declared provider type.
        val dataSource: Provider<AllDocumentsDataSource> = DocumentsDataSourceModule_ProvideAllDocumentsDataSourceFactory.create(
            remote, local, InstanceFactory.create(IxsafenRemoteConfig.shared)
        ) as Provider<AllDocumentsDataSource>
        // Cached so that the host view model and the selection view model query the same
        // repository.
        val repository = DoubleCheck.provider(Provider { SupportedDocumentsRepository(dataSource.get()) })
        val module = RestrictedDocumentSelectionHostNavigationModule()
        // Navigator and NavigationManagerHolder are both taken from this cached navigation, so
        // commands sent through the navigator reach that same holder.
        val navigation = DoubleCheck.provider(
            RestrictedDocumentSelectionHostNavigationModule_ProvideIxsafenNavigationFactory.create(module, InstanceFactory.create(SchedulersProvider()))
        )
        // Shared by the screen tracker and the screen load tracker created below.
        val analytics = IxsafenAnalytics()
        val hostViewModelFactory = RestrictedDocumentHostViewModel_Factory_Impl.create(
            RestrictedDocumentHostViewModel_Factory.create(
                RestrictedDocumentSelectionHostNavigationModule_ProvideNavigatorFactory.create(module, navigation),
                RestrictedDocumentSelectionHostNavigationModule_ProvideNavigationManagerHolderFactory.create(module, navigation),
                Provider { GetCurrentCountryCodeUseCase() }, repository,
                Provider { ScreenTracker(analytics) }, Provider { ScreenLoadTracker(analytics, TimeProvider()) },
            )
        )
        val viewModelProvider = RestrictedDocumentSelectionViewModel_Factory.create(repository)
        // Each fragment gets its own provider: the selection fragment receives the view model
        // provider, and the host fragment receives the view model factory.
        return object : RestrictedDocumentSelectionHostComponent {
            override fun inject(fragment: RestrictedDocumentSelectionFragment) =
                RestrictedDocumentSelectionFragment_MembersInjector.create(viewModelProvider).injectMembers(fragment)

            override fun inject(hostFragment: RestrictedDocumentHostFragment) =
                RestrictedDocumentHostFragment_MembersInjector.create(hostViewModelFactory).injectMembers(hostFragment)
        }
    }
}
