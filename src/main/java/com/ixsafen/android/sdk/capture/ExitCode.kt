/*
 * The reason the capture flow ended without completing, as passed to userExited.
 */
package com.ixsafen.android.sdk.capture

enum class ExitCode { USER_LEFT_ACTIVITY, CAMERA_PERMISSION_DENIED }
