/*
 * Fixed typographies for form text, built from the Effra regular and medium faces with set sizes
 * and no line height. regular and optionLabel are not copies: they are the same objects as TEXT
 * and LABEL.
 */
package app.form2

import app.form2.EffraFont.EFFRA_MEDIUM
import app.form2.EffraFont.EFFRA_REGULAR

/** The text styles shared by form fields. */
object FieldStyle {
    @JvmField val TITLE = TextTypography(EFFRA_MEDIUM, 16f, null)
    @JvmField val LABEL = TextTypography(EFFRA_REGULAR, 14f, null)
    @JvmField val TEXT = TextTypography(EFFRA_REGULAR, 16f, null)
    @JvmField val MESSAGE = TextTypography(EFFRA_REGULAR, 14f, null)
    @JvmField val ERROR = TextTypography(EFFRA_REGULAR, 12f, null)
    @JvmField val regular = TEXT
    @JvmField val buttonRegular = TextTypography(EFFRA_REGULAR, 16f, null)
    @JvmField val optionLabel = LABEL
}

/** The default typography of field subtitles. */
object DefaultFontStyle {
    @JvmField val subtitleBold = TextTypography(EFFRA_MEDIUM, 16f, null)
}
