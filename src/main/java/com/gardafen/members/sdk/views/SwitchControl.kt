/*
 * Defines a SwitchCompat subclass with its own listener type, which passes the switch itself along
 * with its new state.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import androidx.appcompat.widget.SwitchCompat

/** The on/off switch of SwitchFieldCell; its listener receives the switch itself. */
class SwitchControl(context: Context) : SwitchCompat(context) {
    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: SwitchControl, checked: Boolean)
    }
}
