/*
 * Converts DP dimensions to pixels via dp; other units give null.
 */
package app.fields

import app.form2.Dimension
import app.form2.DimensionUnit
import app.dimens.dp

fun Dimension.toPixels(): Int? = if (type == DimensionUnit.DP) amount.dp else null
