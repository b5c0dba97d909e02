package app.fields

import android.content.Context
import androidx.annotation.DimenRes

fun Context.dimensionPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
