/*
 * Flow steps; the splash activity checks membership of CAPTURE_DOCUMENT and CAPTURE_FACE.
 */
package com.ixsafen.android.sdk.capture.ui.options

enum class FlowStep { WELCOME, CAPTURE_DOCUMENT, CAPTURE_FACE, FINAL }
