/*
 * Call button background and circle drawable ids as Java-visible fields.
 */
package drawables

import com.gardafen.members.sdk.R

object DrawableIds {
    @JvmField val buttonBackground = R.drawable.call_button_background
    @JvmField val buttonCircle = R.drawable.call_button_circle
}
