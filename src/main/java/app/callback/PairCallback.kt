/*
 * Callback that receives two values of separate generic types in one call.
 */
package app.callback

/**
 * 2 args
 */
interface PairCallback<A, T> {
    fun accept(a: A, t: T)
}
