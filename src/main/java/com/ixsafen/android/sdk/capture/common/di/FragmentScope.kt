/*
 * Declares a documented marker annotation with no members, retained at runtime and flagged as
 * internal API.
 */
package com.ixsafen.android.sdk.capture.common.di

import com.ixsafen.android.sdk.capture.internal.util.annotation.InternalIxsafenApi

@InternalIxsafenApi
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScope
