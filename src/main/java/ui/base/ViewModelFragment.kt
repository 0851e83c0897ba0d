package ui.base

import androidx.fragment.app.e_2
import intents.Intent
import mvi.BaseViewModel
import mvi.State
import mvi.StateReducer

/**
 * ViewModelFragment: base fragment driven by a [BaseViewModel], every emitted state is
 * passed to [renderState]
 */
abstract class ViewModelFragment<VM, I : Intent, S : State, PS : StateReducer<S>> : e_2() {

    /**
     * All subscriptions made by this fragment are collected here so they can be released together.
     */
    private val disposables = kx.a_2()

    override fun n2() {
        super.n2()
        // States are subscribed on a background scheduler and observed on another, and every one
        // goes to renderState.
        iy.a_2.a(
            getDisposables(),
            getViewModel()
                .getStates()
                .G0(jy.a_2.c())
                .l0(jx.a_2.a())
                .B0(::dispatchState)
        )
    }

    private fun dispatchState(state: S) {
        renderState(state)
    }

    abstract fun getViewModel(): BaseViewModel<I, S, PS>

    /**
     * Subclasses may override this to collect the state subscription elsewhere.
     */
    protected open fun getDisposables(): kx.a_2 = disposables

    abstract fun renderState(state: S)
}
