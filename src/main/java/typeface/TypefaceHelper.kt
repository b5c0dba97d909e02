/*
 * Derives a typeface from a base typeface with a given weight and italic flag.
 */
package typeface

import android.graphics.Typeface

object TypefaceHelper {
    fun createTypeface(typeface: Typeface, finalFontWeight: Int, finalFontStyle: Boolean): Typeface {
        return Typeface.create(typeface, finalFontWeight, finalFontStyle)
    }
}
