/*
 * Adapts a CustomSeekBar's progress listener into an RxJava Observable of progress values.
 * Subscribing on the main thread installs a ProgressObserver as the listener. It forwards only
 * changes the user makes until it is disposed, and disposing it removes the listener again.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import io.reactivex.android.MainThreadDisposable
import io.reactivex.Observable
import io.reactivex.Observer

internal class SeekBarProgressObservable(private val seekBar: CustomSeekBar) : Observable<Int>() {
    private fun checkMainThread(observer: Observer<*>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onError(IllegalStateException("Not called on the main thread. " + "On " + Thread.currentThread().name))
            return false
        }
        return true
    }

    override fun subscribeActual(observer: Observer<in Int>) {
        if (!checkMainThread(observer)) {
            return
        }
        val progressObserver = ProgressObserver(seekBar, observer)
        // onSubscribe comes before the listener is set, so the observer holds the disposable
        // before any progress can arrive.
        observer.onSubscribe(progressObserver)
        seekBar.setOnProgressChangeListener(progressObserver)
    }

    private class ProgressObserver(private val seekBar: CustomSeekBar, private val observer: Observer<in Int>) :
        MainThreadDisposable(), CustomSeekBar.OnProgressChangeListener {
        override fun onProgressChanged(seekBar: CustomSeekBar, progress: Int, fromUser: Boolean) {
            // Changes set from code arrive with fromUser false and are dropped, so a programmatic
            // move to 50 emits nothing.
            if (!isDisposed && fromUser) {
                observer.onNext(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: CustomSeekBar) {
            // unused.
        }

        override fun onStopTrackingTouch(seekBar: CustomSeekBar) {
            // unused.
        }

        override fun onDispose() {
            seekBar.setOnProgressChangeListener(null)
        }
    }
}
