/*
 * Turns a field's size option flags into a fraction of the row width. Fields below full width are
 * treated as partial, and this decides whether a field still fits in an existing FieldRowLayout.
 */
@file:JvmName("FieldWidths")

package app.form2

import android.view.View
import android.view.ViewGroup
import com.gardafen.members.sdk.data.Field

fun getWidthRatio(field: Field): Float {
    // The first matching flag wins, and a field with none of these flags takes the full width.
    return when {
        field.params.contains("TDFieldOptionHalfSize") -> 0.5f
        field.params.contains("TDFieldOptionThirdSize") -> 0.33333334f
        field.params.contains("TDFieldOptionTwoThirdsSize") -> 0.66666667f
        else -> 1f
    }
}

fun isPartialWidth(field: Field): Boolean {
    return getWidthRatio(field) < 1
}

fun checkRowFits(parent: ViewGroup, index: Int, field: Field): Pair<FieldRowLayout?, Boolean> {
    val currentRow = parent.getChildAt(index)

    // Example: a row at 0.5 plus a third-size field gives about 0.833, which fits; a row at 0.667
    // plus a half-size field gives about 1.167, which does not. A child that is not a row yields
    // null and false.
    return if(currentRow != null && currentRow is FieldRowLayout) currentRow to (currentRow.filledRatio + getWidthRatio(field) <= 1.0)
    else null to false
}
