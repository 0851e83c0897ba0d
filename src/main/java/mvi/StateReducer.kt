/*
 * Produces the next state from the previous one; BaseViewModel's scan applies it.
 */
package mvi

abstract class StateReducer<S> {

    abstract fun reduce(state: S): S

}
