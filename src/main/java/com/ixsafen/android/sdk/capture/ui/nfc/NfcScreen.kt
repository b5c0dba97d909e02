/*
 * A marker for screens in the NFC flow.
 */
package com.ixsafen.android.sdk.capture.ui.nfc

import com.ixsafen.android.sdk.capture.internal.navigation.Screen

internal interface NfcScreen : Screen
