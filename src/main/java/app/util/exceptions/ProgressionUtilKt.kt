/*
 * Finds the last value an arithmetic progression from start toward end actually reaches. It
 * returns end when start is already at or past it, and a zero step throws.
 */
package app.util.exceptions

internal fun progressionLastInt(start: Int, end: Int, step: Int): Int =
    when {
        // With start 0, end 10 and step 3, the remainder difference is 1, so the last value is 9.
        // Working with remainders avoids computing end minus start, which could overflow.
        step > 0 -> if (start >= end) end else end - stepMod(end, start, step)
        // With start 10, end 0 and step -3, stepMod gives 1, so the last value is 1, matching 10,
        // 7, 4, 1.
        step < 0 -> if (start <= end) end else end + stepMod(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }

internal fun progressionLastLong(start: Long, end: Long, step: Long): Long =
    when {
        step > 0L -> if (start >= end) end else end - stepModLong(end, start, step)
        step < 0L -> if (start <= end) end else end + stepModLong(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }

private fun stepMod(first: Int, second: Int, step: Int): Int =
    positiveMod(positiveMod(first, step) - positiveMod(second, step), step)

private fun stepModLong(first: Long, second: Long, step: Long): Long =
    positiveModLong(positiveModLong(first, step) - positiveModLong(second, step), step)

/**
 * Moves a negative remainder into the range 0 until divisor, so -7 with divisor 3 gives 2.
 */
private fun positiveMod(value: Int, divisor: Int): Int {
    val remainder = value % divisor
    return if (remainder >= 0) remainder else remainder + divisor
}

private fun positiveModLong(value: Long, divisor: Long): Long {
    val remainder = value % divisor
    return if (remainder >= 0L) remainder else remainder + divisor
}
