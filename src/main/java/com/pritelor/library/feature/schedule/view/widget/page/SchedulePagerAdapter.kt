/*
 * Backs a ViewPager with one SchedulePage per entry in a list of SchedulePageViewModel. It keeps
 * the live pages in a map keyed by position, so later data and position updates can be routed to
 * them. loadPages stores the list, pushes it to pages that already exist and triggers a recount.
 * instantiateItem builds each page, initializes it from the stored list and forwards its scroll
 * events into one shared intent stream. getCount is zero until loadPages supplies a list.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import app.action.Action
import app.action.ActionRegistry
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import io.reactivex.Maybe
import io.reactivex.Observable
import match.action.MatchAction as MviScheduleIntent
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import app.schedule.model.SchedulePageViewModel
import app.schedule2.PositionIntent
import app.schedule2.PositionDataViewModel
import app.schedule2.PositionUpdate
import app.schedule.ScheduleAppComponent
import app.schedule.ScheduleDependencies

open class SchedulePagerAdapter(
    protected open val context: Context,
    protected open val appComponent: ScheduleAppComponent,
    protected open val screenComponent: ScheduleDependencies,
    protected open val actionRegistry: ActionRegistry,
    protected open val loginOnClick: () -> Unit,
    protected open val onAction: ((Action) -> Unit)?,
    protected open val backgroundScope: CoroutineScope
) : PagerAdapter() {

    /**
     * Null until loadPages runs, which makes getCount report zero pages and getPageTitle return
     * null.
     */
    protected open var pages: List<SchedulePageViewModel>? = null
    /**
     * Shared sink for every page's scroll intents; as a PublishSubject, it gives subscribers only
     * the intents emitted after they subscribe.
     */
    protected open val intentSubject: PublishSubject<MviScheduleIntent> = PublishSubject.create()
    /**
     * Live pages keyed by pager position, filled in instantiateItem and emptied in destroyItem or
     * clear2.
     */
    protected open val schedulePages = HashMap<Int, SchedulePage>()
    /**
     * Holds the initView subscriptions so that clear2 can cancel them together.
     */
    protected open val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()

    /**
     * Returns the subject typed as Observable, so callers can read intents through this type but
     * cannot emit them.
     */
    fun getIntents(): Observable<MviScheduleIntent> {
        return intentSubject
    }

    // Turns a scroll event of the page at [index] into an intent carrying that page index.
    private fun toScheduleIntent(
        index: Int,
        t: Triple<Int, Any?, ZonedDateTime?>
    ): MviScheduleIntent.UpdatePosition {
        // The triple holds (item index, item, time); the separate index parameter is the pager
        // position.
        val (itemIndex, item, time) = t
        return MviScheduleIntent.UpdatePosition(
            PositionIntent.Schedule(itemIndex, item, index, time))
    }

    // Hands the new data to every live page and emits the first result any of them produces.
    fun loadPages(
        pages: List<SchedulePageViewModel>,
        positionData: PositionDataViewModel?
    ): Maybe<PositionDataViewModel> {
        this.pages = pages

        // Only pages currently instantiated are refreshed; pages created later read the new list
        // in instantiateItem. Keys beyond the end of the new list are skipped.
        val updates = schedulePages.keys.mapNotNull {
            pages.getOrNull(it)?.let { viewModel ->
                schedulePages[it]?.setNewViewModel(viewModel, positionData)
            }
        }
        // Makes the pager re-read getCount after the list is replaced.
        notifyDataSetChanged()

        // Completes empty when no live page produced an update, for example before any page
        // exists; otherwise it emits whichever page's value comes first.
        return Maybe
            .merge(updates)
            .firstElement()
    }

    /**
     * Only Schedule positions whose page is currently alive reach a page; any other update is
     * dropped.
     */
    fun dispatchUpdate(update: PositionUpdate<*>) {
        (update.position as? PositionIntent.Schedule)?.let { intent ->
            schedulePages[intent.pageIndex]?.onUpdate(update)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as? View)
        // Removing the entry stops loadPages and dispatchUpdate from reaching the destroyed page.
        schedulePages.remove(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = SchedulePage(context)
        container.addView(page)
        schedulePages[position] = page

        // Null only while no list has been loaded, in which case the page is added but never
        // initialized.
        val viewModel = pages?.get(position)

        if (viewModel != null) {
            // onErrorComplete swallows initialization errors, and the success value is ignored;
            // the subscription only keeps the work running until it finishes or is cleared.
            disposables +=
                    page
                        .initView(appComponent,
                            screenComponent,
                            actionRegistry,
                            onAction,
                            loginOnClick,
                            viewModel,
                            backgroundScope)
                        .onErrorComplete()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onSuccess = { })
        }

        // distinctUntilChanged drops consecutive identical scroll triples, so the same position is
        // not emitted twice in a row.
        page
            .scrollingObservable
            .distinctUntilChanged()
            .map { t -> toScheduleIntent(position, t) }
            .subscribe(intentSubject)

        return page
    }

    /**
     * Cancels pending page initializations and forgets live pages; views already added to the
     * container are left in place.
     */
    fun clear2() {
        disposables.clear()
        schedulePages.clear()
    }

    override fun getCount(): Int {
        return pages?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages?.get(position)?.name
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page object is its own view, so the object returned by instantiateItem is matched
        // by equality with the view.
        return view == `object`
    }
}
