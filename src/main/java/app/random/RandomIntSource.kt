/*
 * An IntSource that takes each value from the Random a subclass supplies.
 */
package app.random

import java.util.Random

abstract class RandomIntSource : IntSource() {

    override fun nextInt(): Int {
        return random.nextInt()
    }
    abstract val random: Random
}
