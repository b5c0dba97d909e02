package form

import app.form2.Spacing

/** Defaults of form elements. */
object FormDefaults {
    /** Corner radius of a form button whose layout gives none, in px. */
    val cornerRadius: Float get() = Spacing.normal
}
