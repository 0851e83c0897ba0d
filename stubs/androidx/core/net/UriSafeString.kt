// Stand-in for android.net.Uri's hidden toSafeString(), which app.network.http.UriSanitizer imports
// from androidx.core.net: the uri's scheme, host and port, with path, query and user info left out.
package androidx.core.net

import android.net.Uri

/**
 * This stub gives every scheme the host-and-port form; Android's hidden Uri.toSafeString uses that
 * form only for http, https, ftp and rtsp, masks the text of schemes such as tel and mailto, and
 * otherwise keeps the full scheme-specific part.
 */
fun Uri.toSafeString(): String = buildString {
    scheme?.let { append(it).append("://") }
    append(host ?: "")
    if (port != -1) append(':').append(port)
    append("/...")
}
