/*
 * A marker annotation kept in class files but not visible at runtime.
 */
package com.ixsafen.android.sdk.capture.internal.util.annotation

@Retention(AnnotationRetention.BINARY)
annotation class InternalIxsafenApi
