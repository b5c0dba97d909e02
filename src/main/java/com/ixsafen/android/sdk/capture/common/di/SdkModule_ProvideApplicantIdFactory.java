/*
 * Hands Dagger the applicant id string that the given SdkModule instance supplies. It asks the
 * module again on each get call and throws NullPointerException rather than returning a null id.
 */
package com.ixsafen.android.sdk.capture.common.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideApplicantIdFactory implements Factory {
    private final SdkModule module;

    @Override
    public String get() {
        return provideApplicantId(this.module);
    }

    public SdkModule_ProvideApplicantIdFactory(SdkModule sdkModule) {
        this.module = sdkModule;
    }

    public static SdkModule_ProvideApplicantIdFactory create(SdkModule sdkModule) {
        return new SdkModule_ProvideApplicantIdFactory(sdkModule);
    }

    public static String provideApplicantId(SdkModule sdkModule) {
        return (String) Preconditions.checkNotNullFromProvides(sdkModule.provideApplicantId());
    }
}
