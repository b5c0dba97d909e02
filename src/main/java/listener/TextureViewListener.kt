/*
 * Receives the view once its texture view is available.
 */
package listener

import android.view.View

fun interface TextureViewListener {
    fun onTextureViewAvailable(view: View)
}
