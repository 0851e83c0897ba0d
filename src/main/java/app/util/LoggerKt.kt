/*
 * Forwards to Logger and AppUtils as top-level functions, with throwable defaulting to null so
 * Kotlin callers can leave it out.
 */
package app.util

/**
 * Kotlin forms of Logger's and AppUtils' static helpers, as Kotlin callers import them from app.util.
 */
fun logDebug(tag: String, message: String, throwable: Throwable? = null) = Logger.logDebug(tag, message, throwable)

fun logError(tag: String, message: String, throwable: Throwable? = null) = Logger.logError(tag, message, throwable)

fun runOnMainThread(block: () -> Unit) = AppUtils.runOnMainThread(block)
