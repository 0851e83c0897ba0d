/*
 * Ties a fragment to an MVI view model. onStart subscribes to its states on the io scheduler and
 * delivers each one to renderState on the main thread. onStop clears the subscription, so nothing
 * renders while the fragment is stopped, and the next onStart subscribes again.
 */
package app.contactme2

import app.ui2.LifecycleFragment
import intent.Intent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import mvi.BaseViewModel
import mvi.State
import mvi.StateReducer

/**
 * A fragment that observes an MVI viewmodel
 */
abstract class ViewModelFragment<VM, I : Intent, S : State, PS : StateReducer<S>> :
    LifecycleFragment() {

    abstract val viewModel: BaseViewModel<I, S, PS>
    protected open val disposables: CompositeDisposable = CompositeDisposable()

    override fun onStart() {
        super.onStart()
        disposables += viewModel
            .states
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                renderState(state)
            }
    }

    override fun onStop() {
        // Uses clear rather than dispose, so the container accepts a new subscription on the next
        // onStart.
        disposables.clear()
        super.onStop()
    }

    /**
     * Subclasses must implement, state is updated on UI thread
     */
    abstract fun renderState(state: S)
}
