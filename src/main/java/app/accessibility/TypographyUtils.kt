package app.accessibility

import android.content.Context
import android.util.TypedValue
import design.Typography
import kotlin.math.roundToInt

/** Resolves design tokens to pixels. */
object TypographyUtils {
    @JvmStatic
    fun resolveDimension(context: Context, token: Typography): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, token.dp, context.resources.displayMetrics).roundToInt()
}
