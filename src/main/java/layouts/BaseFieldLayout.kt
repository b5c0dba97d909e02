package layouts

import android.content.Context
import android.widget.LinearLayout

/** The vertical layout a field view is built on. */
open class BaseFieldLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }
}
