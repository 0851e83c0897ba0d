/*
 * Base dialog fragment that passes each state from its view model to renderState while it is
 * started. onStart subscribes to the states stream, subscribing on the io scheduler and delivering
 * on the main thread, and onStop clears that subscription.
 */
package ui.base

import androidx.fragment.app.DialogFragment
import intent.Intent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import mvi.BaseViewModel
import mvi.State
import mvi.StateReducer

/**
 * ViewModelFragment: base fragment driven by a [BaseViewModel], every emitted state is
 * passed to [renderState]
 */
abstract class ViewModelFragment<VM, I : Intent, S : State, PS : StateReducer<S>> : DialogFragment() {

    private val disposables = CompositeDisposable()

    override fun onStart() {
        super.onStart()
        getDisposables() += viewModel
                .states
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::dispatchState)
    }

    override fun onStop() {
        // Cleared before super.onStop so renderState gets no state once stopping begins; clear
        // keeps the container reusable for the next onStart.
        getDisposables().clear()
        super.onStop()
    }

    private fun dispatchState(state: S) {
        renderState(state)
    }

    /**
     * Read in every onStart, so it must be available by then.
     */
    abstract val viewModel: BaseViewModel<I, S, PS>

    protected open fun getDisposables(): CompositeDisposable = disposables

    abstract fun renderState(state: S)
}
