/*
 * Provides an RxJava operator that swallows one exact sequence of elements. Each element is
 * appended to a buffer under a lock. While the buffer matches a proper prefix of the sequence, it
 * is held and a timer restarts. A mismatch emits the buffer plus the new element, and a full match
 * clears it without emitting. The timer or onComplete release a held prefix, while onError and
 * dispose discard it.
 */
package app.analytics

import io.reactivex.ObservableOperator
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.observers.QueueDrainObserver
import io.reactivex.internal.queue.MpscLinkedQueue
import io.reactivex.internal.util.QueueDrainHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * This custom operator has a similar behaviour to [ObservableDebounceTimed] from RxJava2.
 * Elements matching the start of the provided [sequence] are held back until a certain time interval
 * passes without a new element; other elements are emitted right away.
 * If elements equal to those provided in [sequence] are received, they will not be emitted.
 */
class SequenceDebounce<T : Any> constructor(
    private val delayMillis: Long,
    private val timeUnit: TimeUnit,
    private val sequence: List<T>,
    private val scheduler: Scheduler = Schedulers.computation()): ObservableOperator<T, T> {

    /**
     * Each subscriber gets its own observer and worker, so buffers are never shared.
     */
    override fun apply(observer: Observer<in T>): Observer<in T> =
            DebounceObserver(observer, delayMillis, timeUnit, sequence, scheduler.createWorker())


    private class DebounceObserver<T : Any>(
            actual: Observer<in T>,
            private val timeoutMillis: Long,
            private val unit: TimeUnit,
            private val sequence: List<T>,
            private val worker: Scheduler.Worker)
        : QueueDrainObserver<T, T, T>(actual, MpscLinkedQueue()), Disposable, Runnable {

        private var upstream: Disposable? = null
        private var timer: Disposable? = null
        // Null means nothing is held; otherwise it equals the first elements of sequence and is
        // shorter than it.
        private var buffer: ArrayList<T>? = null

        private fun cancelTimers() {
            timer?.dispose()
            worker.dispose()
        }

        override fun dispose() {
            if (!cancelled) {
                cancelled = true
                upstream?.dispose()

                cancelTimers()

                synchronized(this) {
                    buffer = null
                }
            }
        }

        override fun isDisposed(): Boolean {
            return cancelled
        }

        override fun onError(throwable: Throwable) {
            if (done) {
                RxJavaPlugins.onError(throwable)
                return
            }
            done = true

            downstream.onError(throwable)

            // A held prefix is never emitted after an error, because run returns once done is set.
            cancelTimers()
        }

        override fun onComplete() {
            if (done) {
                return
            }
            done = true

            cancelTimers()

            // The buffer is taken under the lock so run cannot emit the same elements, then queued
            // and drained ahead of the completion signal.
            var list: List<T>?
            synchronized(this) {
                list = buffer
                buffer = null
            }

            list?.let {
                for (elem in it) {
                    queue.offer(elem)
                }
            }

            if (enter()) {
                QueueDrainHelper.drainLoop(queue, downstream, false, this, this)
            }
        }

        // Only the first upstream is accepted; downstream gets this observer as its Disposable.
        override fun onSubscribe(subscriber: Disposable) {
            if (DisposableHelper.validate(this.upstream, subscriber)) {
                this.upstream = subscriber
                this.downstream.onSubscribe(this)
            }
        }


        // accept is the hook that fastPathEmit and drainLoop use to deliver each value.
        override fun accept(observer: Observer<in T>, value: T) {
            observer.onNext(value)
        }

        // Timer callback: it runs only when no element arrived within the interval, releasing a
        // held prefix whose remaining elements never came.
        override fun run() {
            if (cancelled || done) {
                return
            }

            var list: List<T>?
            synchronized(this) {
                list = buffer
                buffer = null
            }

            list?.forEach { fastPathEmit(it, false, this) }
        }

        override fun onNext(value: T) {
            if (done) {
                return
            }

            // A new element cancels the pending flush; a new timer starts only if the prefix still
            // matches.
            timer?.dispose()

            synchronized(this) {
                val list = buffer ?: ArrayList()
                list.add(value)
                buffer = null

                val index = list.lastIndex
                // Example with sequence [A, B, C]: A and B are held; C completes the match and all
                // three vanish; A then X emits A and X together. With an empty sequence, the sizes
                // always differ, so every element passes.
                when {
                    list.size < sequence.size && list[index] == sequence[index] -> {
                        buffer = list
                        timer = worker.schedule(this, timeoutMillis, unit)
                    }
                    (list.size != sequence.size || list[index] != sequence[index]) -> {
                        list.forEach { fastPathEmit(it, false, this) }
                    }
                }
            }
        }
    }
}
