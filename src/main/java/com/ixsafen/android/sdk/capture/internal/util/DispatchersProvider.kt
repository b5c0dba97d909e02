/*
 * Abstracts the three coroutine dispatchers so code can be given another provider, and the
 * companion supplies the stock one.
 */
package com.ixsafen.android.sdk.capture.internal.util

import com.ixsafen.android.sdk.capture.internal.util.annotation.InternalIxsafenApi
import kotlinx.coroutines.CoroutineDispatcher

@InternalIxsafenApi
interface DispatchersProvider {
    val main: CoroutineDispatcher

    val default: CoroutineDispatcher

    val io: CoroutineDispatcher

    companion object {
        /**
         * Unlike the member named default, this returns a whole provider, the
         * DefaultDispatchersProvider object, not a dispatcher.
         */
        val default: DispatchersProvider
            get() = DefaultDispatchersProvider
    }
}
