/*
 * Hosts the schedule list and its empty view, and reports the first visible item after scrolls
 * started by the user through scrollingObservable. initView must run first, because it fills the
 * lateinit fields in the order the later steps read them and then loads the first view model. The
 * scroll stream is subscribed only after that load completes. sessionScrollingFromDaySelection is
 * shared between the paths: scrollToSelectedDay sets it so its own scroll is not reported, and a
 * user drag or an item-range change clears it. setNewViewModel chooses between the empty view and
 * the list.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.Action
import app.action.ActionRegistry
import app.agenda.ui.ScheduleAdapter
import app.schedule.DrawableResources
import app.schedule.IdResources
import app.schedule.LayoutResources
import app.schedule.ScheduleAppComponent
import app.schedule.ScheduleDependencies
import app.schedule.model.SchedulePageViewModel
import app.schedule2.PositionDataViewModel
import app.schedule2.PositionIntent
import app.schedule2.PositionUpdate
import app.util.Logger
import actions.view.ActionViewFactory
import com.selbero.azimov.view.emptyview.EmptyView
import kotlinx.coroutines.CoroutineScope
import kotlin.collections.toList
import schedule.AuthenticationState
import viewutil.SnappingLinearLayoutManager
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

open class SchedulePage(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * A PublishSubject passes on only what arrives after a subscriber joins, so positions emitted
     * before anyone observes scrollingObservable are lost.
     */
    protected open var scrollingSubject: io.reactivex.subjects.PublishSubject<Triple<Int, Any?, ZonedDateTime?>> = io.reactivex.subjects.PublishSubject.create()
    open val scrollingObservable: io.reactivex.Observable<Triple<Int, Any?, ZonedDateTime?>>
        get() = scrollingSubject

    /**
     * These fields are set in initView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    protected open lateinit var screenComponent: ScheduleDependencies
    protected open lateinit var pageViewModel: SchedulePageViewModel
    /**
     * True while a scroll requested by day selection is running; while it is true, scroll
     * positions are not emitted.
     */
    protected open var sessionScrollingFromDaySelection: Boolean = false
    protected open lateinit var scheduleList: RecyclerView
    protected open lateinit var scheduleListAdapter: ScheduleAdapter
    protected open lateinit var scheduleEmptyView: EmptyView
    protected open lateinit var layoutManager: LinearLayoutManager
    protected open lateinit var appComponent: ScheduleAppComponent
    protected open lateinit var loginOnClick: () -> Unit

    fun initView(
        appComponent: ScheduleAppComponent,
        screenComponent: ScheduleDependencies,
        actionRegistry: ActionRegistry,
        navigateToAction: ((Action) -> Unit)?,
        loginOnClick: () -> Unit,
        pageViewModel: SchedulePageViewModel,
        backgroundScope: CoroutineScope,
    ): io.reactivex.Maybe<PositionDataViewModel> {
        this.appComponent = appComponent
        this.screenComponent = screenComponent
        this.loginOnClick = loginOnClick

        scheduleListAdapter = ScheduleAdapter(
            viewHolderFactoryRegistry = screenComponent.eventCatalog,
            config = appComponent.createReporter(),
            actionViewRecycler = ActionViewFactory(
                registry = actionRegistry,
            ),
            clickListener = navigateToAction,
            backgroundScope = backgroundScope,
        )

        LayoutInflater.from(context).inflate(LayoutResources.schedule_page, this, true)
        layoutManager = object : LinearLayoutManager(context) {}
        layoutManager.recycleChildrenOnDetach = true
        layoutManager.initialPrefetchItemCount = 10
        // Reading the recyclerView getter adds a divider, a scroll listener and the layout manager
        // each time, and it reads layoutManager, so layoutManager must be assigned before this
        // line.
        scheduleList = recyclerView
        scheduleList.adapter = scheduleListAdapter
        // initEmptyView uses screenComponent and loginOnClick and needs the inflated layout, so it
        // must follow the assignments and the inflate call above.
        scheduleEmptyView = initEmptyView(pageViewModel)

        // setNewViewModel needs the adapter, the list and the empty view set above. For a Maybe,
        // doOnComplete fires only when it completes without a value, so the scroll stream is wired
        // only in that case.
        return setNewViewModel(pageViewModel, null)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                Observable.create<Int> { emitter ->
                    // scroll events of the list, until the subscription is disposed
                    val listener = object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = emitter.onNext(dy)
                    }
                    scheduleList.addOnScrollListener(listener)
                    // Disposing the subscription removes the scroll listener from the list.
                    emitter.setCancellable { scheduleList.removeOnScrollListener(listener) }
                }
                    .filter {
                        // Only scroll events during a drag or a fling pass. debounce then emits
                        // once the events have stopped for 200 ms, so a fling that reports dy
                        // every frame yields one value, 200 ms after its last frame.
                        scheduleList.scrollState == RecyclerView.SCROLL_STATE_DRAGGING ||
                                scheduleList.scrollState == RecyclerView.SCROLL_STATE_SETTLING
                    }
                    .debounce(200L, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    // process only if program list scrolled from manual user interaction
                    .filter {
                        !sessionScrollingFromDaySelection
                    }
                    .map {
                        // A failed lookup becomes -1, which the filter below drops.
                        val schedulePosition = try {
                            layoutManager.findFirstVisibleItemPosition()
                        } catch (exception: NullPointerException) {
                            Logger.logError("SchedulePage", "Error attempting to find first visible item position", exception)
                            -1
                        }
                        val schedule = scheduleListAdapter.getItem(schedulePosition)
                        // The triple carries the position plus the id and time of the item there,
                        // both null when the adapter returns no item.
                        Triple<Int, Any?, ZonedDateTime?>(schedulePosition, schedule?.id, schedule?.time)
                    }
                    // only process position if valid
                    .filter { (position) ->
                        position > -1
                    }
                    .subscribe(scrollingSubject)

                // Any changed item range clears the day-selection flag, so later user scrolls are
                // reported again.
                scheduleListAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                        sessionScrollingFromDaySelection = false
                    }
                })
            }
    }

    protected open fun initEmptyView(pageViewModel: SchedulePageViewModel): EmptyView {
        val emptySet = findViewById<EmptyView>(IdResources.schedule_empty)
        // The day config fills the empty view for this page type and wires the login action into
        // it.
        screenComponent.dayConfig.buildEmptyView(pageViewModel.pageType, emptySet, loginOnClick)
        return emptySet
    }

    protected open val recyclerView: RecyclerView
        get() = findViewById<RecyclerView>(IdResources.schedule_recycler).also {
            it.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).also { dividerItemDecoration ->
                ContextCompat.getDrawable(context, DrawableResources.divider)?.also { dividerDrawable ->
                    dividerItemDecoration.setDrawable(dividerDrawable)
                }
            })

            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // A drag by the user ends the day-selection mode at once, so this scroll is
                    // reported even if a programmatic scroll was running.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        sessionScrollingFromDaySelection = false
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Only items that are fully visible count. With first 2 and last 5 the
                        // list is [2,3,4,5]; when no item is fully visible both calls return -1
                        // and the range yields [-1].
                        val firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        val visibleItemPositions: ArrayList<Int> = arrayListOf()

                        for (i in firstItemPosition..lastItemPosition) {
                            visibleItemPositions.add(i)
                        }

                        pageViewModel.updateVisiblePositions(
                            visibleItemPositions,
                            scheduleListAdapter
                        )
                    }

                    layoutManager.findFirstVisibleItemPosition()

                    super.onScrollStateChanged(recyclerView, newState)
                }
            })

            it.layoutManager = layoutManager
            it.setNestedScrollingEnabled(true)
            it.setPreserveFocusAfterLayout(true)
            it.setItemViewCacheSize(20)
        }

    open fun onUpdate(update: PositionUpdate<*>) {
        scrollToSelectedDay(update)
    }

    protected open fun scrollToSelectedDay(update: PositionUpdate<*>) {
        val position = update.position
        // Only schedule intents with an index cause a scroll; if that index is already the first
        // visible item, nothing happens and the flag stays unchanged.
        if (position is PositionIntent.Schedule) {
            val scheduleIndex = position.index ?: return
            if (scheduleIndex == layoutManager.findFirstVisibleItemPosition()) return

            // The flag is set before the scroll starts, so the filter in the scroll stream drops
            // the positions this scroll produces.
            sessionScrollingFromDaySelection = true

            // The scroll waits for the next layout pass and then another 100 ms, so the items it
            // targets have been laid out.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    scheduleList.postDelayed({
                        if (update.smoothScroll) {
                            layoutManager.startSmoothScroll(
                                SnappingLinearLayoutManager(context, -1, scheduleIndex)
                            )
                        } else {
                            // An offset of 0 puts the item at the top edge of the list.
                            layoutManager.scrollToPositionWithOffset(scheduleIndex, 0)
                        }
                    }, 100)

                    // Removing the listener after the first callback makes the scroll run once;
                    // the posted action still runs afterwards.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    open fun setNewViewModel(
        pageViewModel: SchedulePageViewModel,
        stateKey: PositionDataViewModel?
    ): io.reactivex.Maybe<PositionDataViewModel> {
        this.pageViewModel = pageViewModel

        // Authentication is checked first: any known state other than AUTHENTICATED gives state 2
        // even when the map has items, an empty map gives 0, and otherwise null shows the list.
        setEmptyViewState(when {
            pageViewModel.authState != null && pageViewModel.authState != AuthenticationState.AUTHENTICATED -> 2
            pageViewModel.scheduleMap.isEmpty() -> 0
            else -> null
        })

        // The adapter gets the map values in the map's iteration order, together with the state
        // key to restore.
        return scheduleListAdapter.setItems(pageViewModel.scheduleMap.values.toList(), stateKey)
    }

    /**
     * A non-null state sets the empty view, shows it and hides the list; null does the reverse.
     */
    protected open fun setEmptyViewState(state: Int?) {
        if (state != null) {
            scheduleEmptyView.state = state
            scheduleEmptyView.setVisibility(View.VISIBLE)
            scheduleList.setVisibility(View.GONE)
        } else {
            scheduleEmptyView.setVisibility(View.GONE)
            scheduleList.setVisibility(View.VISIBLE)
        }
    }

    companion object
}
