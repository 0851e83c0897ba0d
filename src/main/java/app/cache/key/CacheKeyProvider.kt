/*
 * Contract for deriving a string cache key from a value and a context.
 */
package app.cache.key

import z4.m_2

interface CacheKeyProvider<T : Any> {

    fun key(
        value: T,
        context: m_2
    ): String
}
