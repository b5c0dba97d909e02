package app.dimens

import units.DimensionUtils

val Int.dp: Int
    get() = DimensionUtils.dpToPx(this)
val Float.dp: Int
    get() = DimensionUtils.toPixels(DimensionUtils.dpToPx(this))
