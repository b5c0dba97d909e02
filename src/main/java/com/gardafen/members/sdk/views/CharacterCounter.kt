/*
 * Shows a count as "count/max", or the bare count when there is no maximum.
 */
package com.gardafen.members.sdk.views


/** Shows how many characters a text field holds against its maximum; red while outside the limits. */
class CharacterCounter(context: android.content.Context, private val minLength: Int?, private val maxLength: Int?) :
    androidx.appcompat.widget.AppCompatTextView(context) {
    init {
        updateCount(0)
    }

    fun updateCount(count: Int) {
        text = if (maxLength != null) "$count/$maxLength" else "$count"
        // An empty field is never flagged. With minimum 3, counts 1 and 2 are out of range but 0
        // and 3 are not; with maximum 10, 11 is.
        val outside = (minLength != null && count in 1 until minLength) || (maxLength != null && count > maxLength)
        setTextColor(if (outside) -3591910 else -11118761)
    }
}
