/*
 * Merges the checked-state changes of a list of compound buttons into one stream of (option id,
 * checked) pairs. Subscribing must happen on the main thread; otherwise the observer gets an
 * error. One listener object serves all the buttons and is also the subscription's disposable, and
 * disposing it removes the listener from every button.
 */
package survey.view

import android.os.Looper
import android.widget.CompoundButton
import survey6.SurveyItemOptionViewModel
import io.reactivex.Observable
import io.reactivex.Observer

internal class SurveyMultiSelectCheckedObservable(private val compoundButtons: List<CompoundButton>) : Observable<Pair<String, Boolean>>() {
    /**
     * Off the main thread, onSubscribe is still called first, with an empty disposable, as the
     * Observer contract needs before onError.
     */
    private fun <T> checkMainThread(observer: Observer<in T>): Boolean =
        (Looper.myLooper() == Looper.getMainLooper()).also {
            if (!it) {
                observer.onSubscribe(io.reactivex.disposables.Disposables.empty())
                observer.onError(IllegalStateException(
                    "Not called on the main thread. " + "On ${Thread.currentThread().name}")
                )
            }
        }
    override fun subscribeActual(observer: Observer<in Pair<String, Boolean>>) {
        if (!checkMainThread(observer)) { return }
        val listener = CheckedChangeListener(compoundButtons, observer).also(observer::onSubscribe)
        for (compoundButton in compoundButtons) {
            // Replaces any earlier listener on each button, so only the latest subscriber receives
            // events.
            compoundButton.setOnCheckedChangeListener(listener)
        }
    }

    class CheckedChangeListener(
        private val compoundButtons: List<CompoundButton>,
        private val observer: Observer<in Pair<String, Boolean>>
    ) : io.reactivex.android.MainThreadDisposable(), CompoundButton.OnCheckedChangeListener {

        /**
         * MainThreadDisposable runs this on the main thread, where listeners can be detached.
         */
        override fun onDispose() {
            for (compoundButton in compoundButtons) {
                compoundButton.setOnCheckedChangeListener(null)
            }
        }

        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            // Skips events after disposal and from buttons whose tag is not an option model.
            if (!isDisposed && compoundButton.tag is SurveyItemOptionViewModel) {
                val tag = compoundButton.tag as SurveyItemOptionViewModel
                val optionId = tag.id
                observer.onNext(Pair(optionId, isChecked))
            }
        }
    }
}
