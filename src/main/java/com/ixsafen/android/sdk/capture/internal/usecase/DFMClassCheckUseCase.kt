/*
 * Reports whether the named class loads; any thrown failure gives false.
 */
package com.ixsafen.android.sdk.capture.internal.usecase

class DFMClassCheckUseCase {
    operator fun invoke(className: String): Boolean = runCatching { Class.forName(className) }.isSuccess
}
