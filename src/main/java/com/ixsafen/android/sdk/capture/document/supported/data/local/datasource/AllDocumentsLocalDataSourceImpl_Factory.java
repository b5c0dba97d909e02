/*
 * Builds AllDocumentsLocalDataSourceImpl objects for Dagger from three providers: a raw resource
 * reader, a kotlinx Json parser and a supported-document mapper. Each get() call reads all three
 * providers and hands the values to newInstance, which is the only place that calls the data
 * source constructor. Unless the binding is scoped elsewhere, every call yields a new data source.
 */
package com.ixsafen.android.sdk.capture.document.supported.data.local.datasource;

import com.ixsafen.android.sdk.capture.document.supported.data.SupportedDocumentMapper;
import com.ixsafen.android.sdk.capture.utils.RawResourceReader;

import kotlinx.serialization.json.Json;

import dagger.internal.Factory;

public final class AllDocumentsLocalDataSourceImpl_Factory implements Factory<AllDocumentsLocalDataSourceImpl> {
  private final javax.inject.Provider<RawResourceReader> resourceReaderProvider;

  private final javax.inject.Provider<Json> jsonParserProvider;

  private final javax.inject.Provider<SupportedDocumentMapper> documentMapperProvider;

  public AllDocumentsLocalDataSourceImpl_Factory(
      javax.inject.Provider<RawResourceReader> resourceReaderProvider,
      javax.inject.Provider<Json> jsonParserProvider,
      javax.inject.Provider<SupportedDocumentMapper> documentMapperProvider) {
    this.resourceReaderProvider = resourceReaderProvider;
    this.jsonParserProvider = jsonParserProvider;
    this.documentMapperProvider = documentMapperProvider;
  }

  @Override
  public AllDocumentsLocalDataSourceImpl get() {
    // Providers are read on every call, in constructor order: reader, parser, then mapper. Whether
    // calls share a parser or mapper depends on how each provider is scoped.
    return newInstance(resourceReaderProvider.get(), jsonParserProvider.get(), documentMapperProvider.get());
  }

  public static AllDocumentsLocalDataSourceImpl_Factory create(
      javax.inject.Provider<RawResourceReader> resourceReaderProvider,
      javax.inject.Provider<Json> jsonParserProvider,
      javax.inject.Provider<SupportedDocumentMapper> documentMapperProvider) {
    return new AllDocumentsLocalDataSourceImpl_Factory(resourceReaderProvider, jsonParserProvider, documentMapperProvider);
  }

  /**
   * Because it is static, code that already holds the three dependencies can build the data source
   * without wrapping them in providers.
   */
  public static AllDocumentsLocalDataSourceImpl newInstance(RawResourceReader resourceReader,
      Json jsonParser, SupportedDocumentMapper documentMapper) {
    return new AllDocumentsLocalDataSourceImpl(resourceReader, jsonParser, documentMapper);
  }
}
