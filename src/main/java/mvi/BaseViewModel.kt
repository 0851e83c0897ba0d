package mvi

import androidx.lifecycle.f0_2
import intent.Intent
import org.json.JSONException

/**
 * Intents flow through loadData into reducers, and each reducer is applied to the previous state.
 */
abstract class BaseViewModel<I : Intent, S : State, PS : StateReducer<S>> : f0_2() {

    protected abstract val initialState: S
    protected abstract val initialIntent: I

    @Throws(JSONException::class)
    protected abstract fun loadData(intent: I): gx.r_2<PS>

    private val _intentSubject: ky.a_2<I> = ky.a_2.X0()
    /**
     * Open so subclasses can supply their own intent source; sendIntent then publishes to that
     * source.
     */
    protected open val intentSubject: ky.a_2<I> get() = _intentSubject

    // Each intent yields reducers that are folded into the state stream, starting from the initial intent and state
    val states: ky.a_2<S> by lazy {
        // Built lazily, so nothing loads until states is first read; the initial intent is queued
        // before later intents.
        val states: ky.a_2<S> = ky.a_2.X0()
        intentSubject
            .z0(initialIntent)
            .S { loadData(it) }
            .t0(initialState) { previousState, currentState -> currentState.reduce(previousState) }
            .G0(jy.a_2.c())
            .b(states)
        states
    }

    fun sendIntent(intent: I) {
        // Intents sent before states is first read go out before the chain subscribes, so they may
        // be missed.
        intentSubject.onNext(intent)
    }

}
