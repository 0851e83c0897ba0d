package app.uri

import android.net.Uri

/**
 * Reads query parameters after prefixing the URI with a dummy scheme, so that URIs without a
 * scheme are parsed as hierarchical ones.
 */
object UriQueryReader {
    fun getQueryParameter(uri: Uri, parameterName: String): String? {
        val safeUri = parseWithPrefix(uri)
        // An opaque result has no query part to read, so no value is returned.
        if (safeUri.isOpaque) return null
        return safeUri.getQueryParameter(parameterName)
    }

    fun getQueryParameters(uri: Uri): Map<String, String> {
        val safeUri = parseWithPrefix(uri)
        if (safeUri.isOpaque) return emptyMap()
        // A parameter present without a value maps to an empty string.
        return safeUri.queryParameterNames.associateWith { key -> safeUri.getQueryParameter(key) ?: "" }
    }

    private fun parseWithPrefix(uri: Uri) =
        Uri.parse("abc://$uri")
}
