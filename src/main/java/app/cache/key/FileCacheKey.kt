/*
 * Keys a file by its path, or with includeLastModified by path, colon and modification time, e.g.
 * "/a/b.png:1700".
 */
package app.cache.key

import java.io.File
import z4.m_2

class FileCacheKey(private val includeLastModified: Boolean) : CacheKeyProvider<File> {

    override fun key(
        value: File,
        context: m_2
    ): String {
        return if (includeLastModified) {
            value.path + ":" + value.lastModified()
        } else {
            value.path
        }
    }
}
