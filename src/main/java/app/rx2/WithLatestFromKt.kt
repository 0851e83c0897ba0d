/*
 * Infix wrapper that passes other to U0 with a combiner that builds a Pair.
 */
package app.rx2

import app.reactive.r_2
import app.reactive.v_2

infix fun <T, U> r_2<T>.withLatestFrom(other: v_2<U>): r_2<Pair<T, U>> {
    return U0(other) { t1, t2 -> Pair(t1, t2) }
}
