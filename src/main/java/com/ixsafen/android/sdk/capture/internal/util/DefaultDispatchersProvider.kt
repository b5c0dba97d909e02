/*
 * Exposes fixed main, default and io coroutine dispatchers, each taken from IoDispatchers once,
 * when this object first initializes, so every later read returns that same instance.
 */
package com.ixsafen.android.sdk.capture.internal.util

import com.ixsafen.android.sdk.capture.internal.util.annotation.InternalIxsafenApi
import coroutines.IoDispatchers
import kotlinx.coroutines.CoroutineDispatcher

@InternalIxsafenApi
internal object DefaultDispatchersProvider : DispatchersProvider {
    override val main: CoroutineDispatcher = IoDispatchers.mainDispatcher()
    override val default: CoroutineDispatcher = IoDispatchers.defaultDispatcher()
    override val io: CoroutineDispatcher = IoDispatchers.ioDispatcher()
}
