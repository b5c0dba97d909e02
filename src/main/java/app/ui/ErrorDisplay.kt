package app.ui

/** A view that shows a validation error. */
interface ErrorDisplay {
    fun isValid(): Boolean
    fun setErrorMessage(errorMessage: String?) {}
    fun setErrorStatus(errorStatus: Boolean)
}
