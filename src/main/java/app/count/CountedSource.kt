package app.count

import iz.h_2
import iz.k_2

/**
 * Exposes a source together with the number of its elements.
 */
interface CountedSource<T> {
    /**
     * Every read of count calls source() again and recounts it.
     */
    fun source(): h_2<T>

    /** Number of elements in [source]. */
    val count: Int
        get() = k_2.h(source())
}
