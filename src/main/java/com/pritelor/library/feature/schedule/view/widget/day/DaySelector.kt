/*
 * A horizontal day strip whose days and selection come in through two subjects that bindAdapter
 * creates and subscribes. New day lists are diffed into the adapter, and a change in list size
 * queues a centering listener. Clicks on a day smooth-scroll it to the center. Selection updates
 * mark the adapter position and either smooth-scroll or jump after the next layout. Touch
 * interception can be turned off through canScroll.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import app.schedule.model.EventDayViewModel
import app.schedule2.PositionUpdate
import app.schedule2.PositionIntent

/**
 * Handle day selection of [DaySelectorAdapter]
 */
open class DaySelector @kotlin.jvm.JvmOverloads
constructor(context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    // When false, onInterceptTouchEvent returns false, so the strip stops taking touch gestures
    // from its children.
    var canScroll: Boolean = true
    protected open val disposables = CompositeDisposable()

    // Both subjects are created only in bindAdapter, so setDays or publishSelectDay before binding
    // throws UninitializedPropertyAccessException.
    open lateinit var setDaysPublishSubject: PublishSubject<List<EventDayViewModel>>
    open lateinit var selectDayPublishSubject: PublishSubject<PositionUpdate<*>>

    /**
     * Bind an adapter to the day selector, as well as subscribe to changes from it
     */
    open fun bindAdapter(adapter: DaySelectorAdapter) {
        setAdapter(adapter)

        // The horizontal day layout manager is needed by the selection handler, which only scrolls
        // when it finds this type.
        layoutManager = DaySelectorLayoutManager(context)

        addItemDecoration(DaySpacingDecoration(0))

        // No item animator, so selection rebinds update at once instead of cross-fading.
        itemAnimator = null

        setDaysPublishSubject = PublishSubject.create()
        selectDayPublishSubject = PublishSubject.create()

        // Clearing drops subscriptions from an earlier bind, whose subjects were just replaced.
        disposables.clear()
        disposables.add(setDaysPublishSubject
                .startWith(emptyList<EventDayViewModel>())
                .distinctUntilChanged()
                .scan { previous, current ->
                    if (previous.size != current.size) {
                        // The seeding empty list makes the first non-empty list count as a size
                        // change; for example, going from 0 to 7 days adds a centering listener,
                        // but going from 7 to a different set of 7 days does not.
                        viewTreeObserver.addOnGlobalLayoutListener(DayCenteringLayoutListener(this))
                    }
                    current
                }
                .switchMapCompletable { adapter.submitList(it) }
                .subscribe({}) {})

        // Taps on a day (the adapter's position stream) smooth-scroll that day to the center, and
        // a tap without an index is ignored.
        disposables.add(itemSelectedObservable.subscribe {
            it.index?.also { dayIndex ->
                layoutManager?.run {
                    val scroller = CenterSmoothScroller(context, dayIndex)
                    startSmoothScroll(scroller)
                }
            }
        })

        disposables.add(selectDayPublishSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { update ->
                    adapter.selectedPosition = update.position.index ?: RecyclerView.NO_POSITION

                    // scroll to the selected day, but only if the layout manager is a DaySelectorLayoutManager
                    update.position.index?.also { dayIndex ->
                        (layoutManager as? DaySelectorLayoutManager)?.apply {

                            // Updates that arrive while the strip is detached still mark the
                            // position but scroll nothing.
                            if (isAttachedToWindow) {
                                if (update.smoothScroll) {
                                    val scroller = CenterSmoothScroller(context, dayIndex)
                                    startSmoothScroll(scroller)
                                } else {
                                    // A non-smooth jump waits for the next layout, so the first
                                    // child's width is known to the centering offset in
                                    // scrollToPosition.
                                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                        override fun onGlobalLayout() {
                                            this@apply.scrollToPosition(dayIndex)
                                            // The listener removes itself, so each update jumps at
                                            // most once.
                                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        }
                                    })
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Subscribe to selected day updates
     */
    val itemSelectedObservable: Observable<PositionIntent.Day>
        get() = (adapter as DaySelectorAdapter).positionObservable

    /**
     * Publish a day selection update; updates that are not for a day are ignored.
     */
    fun publishSelectDay(update: PositionUpdate<*>) {
        if (update.position is PositionIntent.Day) {
            selectDayPublishSubject.onNext(update)
        }
    }

    /**
     * Set the days to display on this screen.
     * @param days the days to display
     */
    fun setDays(days: List<EventDayViewModel>) {
        setDaysPublishSubject.onNext(days)
    }

    // Both must hold: with canScroll false, the superclass check is skipped and nothing is
    // intercepted.
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return canScroll && super.onInterceptTouchEvent(e)
    }
}
