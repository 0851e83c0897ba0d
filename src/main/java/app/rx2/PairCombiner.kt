/*
 * Joins two r_2 sources through r_2.m, emitting each combined value as a Pair.
 */
package app.rx2

import app.reactive.r_2

object PairCombiner {

    fun <T1, T2> combineLatestPair(
            source1: r_2<T1>,
            source2: r_2<T2>): r_2<Pair<T1, T2>> {
        return r_2.m(source1, source2) { t1, t2 -> Pair(t1, t2) }
    }

}
