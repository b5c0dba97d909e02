/*
 * Supplies the shared DispatchersProvider.default instance to code that uses this module.
 */
package com.ixsafen.android.sdk.capture.common.di

import com.ixsafen.android.sdk.capture.internal.util.DispatchersProvider

object SdkProductionModule {
    fun provideDispatchersProvider(): DispatchersProvider = DispatchersProvider.default
}
