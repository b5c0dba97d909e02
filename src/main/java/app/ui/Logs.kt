package app.ui

fun Any.logInfo(message: String?) = Logger2.logInfo(this, message.toString())
fun Any.logError(message: String?) = Logger2.logError(this, message.toString())
fun Any.logWarning(message: String?) = Logger2.logWarning(this, message.toString())
fun Any.logDebug(message: String?) = Logger2.logDebug(this, message.toString())
@JvmName("logInfoFor") fun logInfo(who: Any, message: String?) = who.logInfo(message)
@JvmName("logErrorFor") fun logError(who: Any, message: String?) = who.logError(message)
@JvmName("logDebugFor") fun logDebug(who: Any, message: String?) = who.logDebug(message)
