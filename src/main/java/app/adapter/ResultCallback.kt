/*
 * A callback that reports a nullable success flag and a message.
 */
package app.adapter

fun interface ResultCallback {
    fun onResult(success: Boolean?, message: String)
}
