/*
 * Reports the keyboard as open when the root and content view heights differ by more than 200 dp.
 */
package app.ui

import com.gardafen.members.sdk.MainActivity2

fun MainActivity2.isKeyboardOpen(): Boolean {
    return contentView.rootView.height - contentView.height > ResourceUtils.dpToPixels(this, 200f)
}
