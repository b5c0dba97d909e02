package alvetia

fun interface ResponseAction {
    fun applyResponse(): Boolean
}
