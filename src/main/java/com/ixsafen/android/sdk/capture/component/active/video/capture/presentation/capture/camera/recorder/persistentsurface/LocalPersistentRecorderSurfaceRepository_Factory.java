/*
 * Builds LocalPersistentRecorderSurfaceRepository objects for a Dagger graph. The constructor
 * keeps a Provider of RawResourceReader, and each get() takes a reader from it and passes it to
 * newInstance, which runs the repository constructor.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.recorder.persistentsurface;

import com.ixsafen.android.sdk.capture.utils.RawResourceReader;
import javax.inject.Provider;

import dagger.internal.Factory;

public final class LocalPersistentRecorderSurfaceRepository_Factory implements Factory {
    private final Provider rawResourceReaderProvider;

    @Override
    public LocalPersistentRecorderSurfaceRepository get() {
        // A new repository is made on every call. The raw Provider needs the cast, which throws
        // ClassCastException if the provider yields anything other than a RawResourceReader.
        return newInstance((RawResourceReader) this.rawResourceReaderProvider.get());
    }

    public LocalPersistentRecorderSurfaceRepository_Factory(Provider provider) {
        this.rawResourceReaderProvider = provider;
    }

    public static LocalPersistentRecorderSurfaceRepository_Factory create(Provider provider) {
        return new LocalPersistentRecorderSurfaceRepository_Factory(provider);
    }

    public static LocalPersistentRecorderSurfaceRepository newInstance(RawResourceReader rawResourceReader) {
        return new LocalPersistentRecorderSurfaceRepository(rawResourceReader);
    }
}
