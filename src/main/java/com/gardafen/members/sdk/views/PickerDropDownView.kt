/*
 * Wraps a spinner whose adapter shows labels from a LabelProvider over a list the caller passes
 * in. When a listener is set, a tap does not open the built-in popup; instead it marks the spinner
 * clicked and calls onOpen, and showPopup opens the real popup. The clicked flag is cleared and
 * onClose is sent either by dismissPopup or when the window regains focus while a click is
 * pending.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field

/** The dropdown spinner of form fields; tells a SpinnerEventsListener when its popup opens and closes. */
class PickerDropDownView(context: Context, val field: Field, private val items: MutableList<String>, private val labels: LabelProvider) :
    AppCompatSpinner(context) {
    interface SpinnerEventsListener {
        fun onOpen()
        fun onClose()
    }

    private var listener: SpinnerEventsListener? = null
    private var clicked = false
    var accessibilityMarker: String? = null
        set(value) {
            field = value
            // The description is set only when SdkCore.enabled; otherwise the marker is only
            // stored.
            if (SdkCore.enabled) contentDescription = "_Dropdown_$value"
        }

    init {
        adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, this.items) {
            // Only the closed spinner's view is relabelled through labels.labelAt; dropdown rows
            // keep the adapter's default text for each item.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getView(position, convertView, parent).also { (it as? TextView)?.text = labels.labelAt(position) }
        }.apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    }

    /** The caller fills its list after building the spinner: the adapter hears of the items once it shows. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (adapter as ArrayAdapter<*>).notifyDataSetChanged()
    }

    fun setSpinnerEventsListener(listener: SpinnerEventsListener?) { this.listener = listener }

    fun setDropDownItems(options: List<String>) {
        // Refills the same list the adapter holds instead of replacing it, so notifyDataSetChanged
        // makes the adapter show the new options.
        items.clear()
        items.addAll(options)
        (adapter as ArrayAdapter<*>).notifyDataSetChanged()
    }

    fun isClicked() = clicked

    fun showPopup() { super.performClick() }

    /**
     * Does nothing unless a click is pending, so onClose is sent once per open.
     */
    fun dismissPopup() { if (clicked) notifyClosed() }

    fun notifyClosed() {
        clicked = false
        listener?.onClose()
    }

    override fun performClick(): Boolean {
        clicked = true
        // Without a listener, the spinner opens its own popup as usual.
        val l = listener ?: return super.performClick()
        l.onOpen()
        return true
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Focus returning to the window while a click is pending is taken to mean the popup has
        // closed.
        if (clicked && hasWindowFocus) notifyClosed()
    }
}
