/*
 * Two text styles at size 14 that differ only in font, regular against medium.
 */
package form

import app.form2.EffraFont
import app.form2.TextTypography

/** Text styles of segment-control buttons. */
object ShimmerConstants {
    @JvmField val BUTTON_MEDIUM = TextTypography(EffraFont.EFFRA_REGULAR, 14f, null)
    @JvmField val BUTTON_MEDIUM_BOLD = TextTypography(EffraFont.EFFRA_MEDIUM, 14f, null)
}
