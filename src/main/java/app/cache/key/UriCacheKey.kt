/*
 * Keys a URI by its string form; android.resource URIs also get a hyphen and i_2.l of the
 * context's resources configuration.
 */
package app.cache.key

import android.content.ContentResolver
import android.net.Uri
import e5.i_2
import z4.m_2

class UriCacheKey : CacheKeyProvider<Uri> {

    override fun key(
        value: Uri,
        context: m_2
    ): String {
        return if (value.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            "$value-${i_2.l(context.g().resources.configuration)}"
        } else {
            value.toString()
        }
    }
}
