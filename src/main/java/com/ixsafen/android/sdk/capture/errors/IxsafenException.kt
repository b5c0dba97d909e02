/*
 * The base SDK exception. Message and cause are both optional and are passed straight to
 * Exception.
 */
package com.ixsafen.android.sdk.capture.errors

open class IxsafenException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
