/*
 * Supplies a Random per thread, so threads never share one generator instance.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : RandomIntSource() {

    private val implStorage = RandomHolder()
    override val random: Random get() = implStorage.get()

    // Gives every thread its own Random.
    private class RandomHolder : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
