/*
 * Timber tree that forwards only WARN and ERROR messages to Logcat, attaching the throwable when
 * present. Other priorities are dropped, and a null tag becomes "NO_TAG".
 */
package app.logging

import android.annotation.SuppressLint
import android.util.Log
import timber.log.Timber

class LogcatTree : Timber.Tree() {

    @SuppressLint("LogNotTimber")
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val validTag = tag ?: "NO_TAG"
        when (priority) {
            Log.WARN -> if (t == null) Log.w(validTag, message) else Log.w(validTag, message, t)
            Log.ERROR -> if (t == null) Log.e(validTag, message) else Log.e(validTag, message, t)
        }
    }
}
