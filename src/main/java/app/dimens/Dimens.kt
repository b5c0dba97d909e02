package app.dimens

import android.content.res.Resources

val Int.dp: Int
    get() = Math.round(this * Resources.getSystem().displayMetrics.density)
