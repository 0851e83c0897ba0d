package app.network.http

import android.net.Uri
import androidx.core.net.toSafeString
import okhttp3.HttpUrl

object UriSanitizer {

    /**
     * Returns the safe string form of [uri]
     */
    @JvmStatic
    fun sanitize(uri: Uri): String {
        // toSafeString leaves out sensitive parts such as query and user info, so the result is
        // suitable for logs.
        return uri.toSafeString()
    }

    /** Parses this string as a [Uri] and returns its safe string form */
    @JvmStatic
    fun String.sanitizeString(): String {
        return Uri.parse(this).toSafeString()
    }

    /** Parses this url's string form as a [Uri] and returns its safe string form */
    @JvmStatic
    fun HttpUrl.sanitizeUrl(): String {
        // Goes through the string form, so HttpUrl only needs a toString that gives a parseable url.
        return Uri.parse(toString()).toSafeString()
    }

}
