/*
 * Turns a stream of intents into a stream of states for an Android ViewModel. Subclasses supply
 * initialState, initialIntent and loadData. sendIntent feeds intentSubject, and the lazily built
 * states subject runs each intent through loadData and folds the resulting reducers over the
 * previous state on the main thread. onCleared disposes that subscription.
 */
package mvi

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import intent.Intent
import org.json.JSONException

abstract class BaseViewModel<I : Intent, S : State, PS : StateReducer<S>> : ViewModel() {

    protected abstract val initialState: S
    protected abstract val initialIntent: I

    @Throws(JSONException::class)
    protected abstract fun loadData(intent: I): Observable<PS>

    private val disposables = CompositeDisposable()

    private val _intentSubject: BehaviorSubject<I> = BehaviorSubject.create()
    protected open val intentSubject: BehaviorSubject<I> get() = _intentSubject

    // Each intent yields reducers that are folded into the state stream, starting from the initial intent and state
    val states: BehaviorSubject<S> by lazy {
        val states: BehaviorSubject<S> = BehaviorSubject.create()
        // Nothing subscribes until states is first read. Of the intents sent before then, the
        // BehaviorSubject keeps only the latest, which is replayed after initialIntent.
        disposables.add(intentSubject
            .startWith(initialIntent)
            .concatMap { loadData(it) }
            .scan(initialState) { previousState, currentState -> currentState.reduce(previousState) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ states.onNext(it) }, { states.onError(it) }, { states.onComplete() }))
        states
    }

    fun sendIntent(intent: I) {
        intentSubject.onNext(intent)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

}
