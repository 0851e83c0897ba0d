/*
 * Wraps an iterable with r_2.Z, and merge passes that result to r_2.g0.
 */
package app.rx2

import app.reactive.r_2

fun <T> Iterable<r_2<out T>>.merge(): r_2<T> {
    return r_2.g0(toObservable())
}

fun <T> Iterable<T>.toObservable(): r_2<T> = r_2.Z(this)
