package com.pritelor.library.feature.schedule.view.widget.day

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ui.base.DiffAdapter
import ui.base.ItemViewHolder
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.Controller
import schedule2.FilterConfig
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import app.schedule.model.EventDayViewModel
import app.schedule2.PositionIntent
import app.schedule.LayoutResources
import veltaria.ScheduleStyle
import java.time.ZonedDateTime

open class DaySelectorAdapter(
        /**
         * Which theme to display the day items under
         */
        protected open val theme: ScheduleStyle,
        private val config: FilterConfig)
    : DiffAdapter<EventDayViewModel>() {

    /**
     * Day last passed to [selectDay]
     */
    protected open var selectedDay: ZonedDateTime? = null

    /**
     * Called when a day is clicked
     */
    protected open val positionSubject = PublishSubject.create<PositionIntent.Day>()

    /**
     * Shared by all day view holders
     */
    protected open val viewPool = DayLabelFormatter(Controller.getContext())

    /**
     * Provides a Observable that can be subscribe to for position changes
     */
    val positionObservable: Observable<PositionIntent.Day>
        get() = positionSubject

    /**
     * Track the selected position, set a day as selected
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
        set(value) {
            // The old position is rebound to clear its highlight and the new one to draw it;
            // negative values such as NO_POSITION are skipped.
            val prev = field
            field = value

            if (prev >= 0) {
                notifyItemChanged(prev)
            }

            if (field >= 0) {
                notifyItemChanged(field)
            }
        }

    protected open val itemSubscriptions = mutableMapOf<ItemViewHolder<EventDayViewModel>, Disposable>()

    /**
     * Handle disposing diff updates to list
     */
    protected open val updateDisposables = CompositeDisposable()

    /**
     * Fetch the selected item, or null if nothing is selected
     */
    val selectedItem: EventDayViewModel?
        get() = items.getOrNull(selectedPosition)


    override fun onBindViewHolder(holder: ItemViewHolder<EventDayViewModel>, position: Int) {
        // Selection is read at bind time, so every change of selectedPosition has to notify the
        // affected items.
        holder.itemView.isSelected = position == selectedPosition

        if (holder is DayViewHolder) {
            holder.setToday(selectedDay)
        }

        super.onBindViewHolder(holder, position)

        val day = items[position].day

        // Add a new Subscription for the current item, replacing the one of a previous bind
        itemSubscriptions.remove(holder)?.dispose()
        itemSubscriptions[holder] = holder.itemView.clicks()
                .subscribe {
                    // select the clicked day and publish it
                    selectedPosition = items.indexOfFirst { it.day == day }
                    positionSubject.onNext(PositionIntent.Day(selectedPosition, day))
                }
    }

    override fun createDiffCallback(oldList: List<EventDayViewModel>, newList: List<EventDayViewModel>): DiffUtil.Callback {
        // The current selection is captured when the diff is created, so later changes to it do
        // not affect that diff.
        return DaySelectorAdapter.DayDiffCallback(oldList, newList, selectedPosition)
    }

    override fun submitList(models: List<EventDayViewModel>): Completable {
        // clear old update observers
        updateDisposables.clear()

        // calculate the diff off the main thread and apply it on the main thread
        return Observable.just(createDiffCallback(items, models)).map { DiffUtil.calculateDiff(it) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .share()
                .also {
                    updateDisposables.add(it.subscribe { results ->
                        items = models
                        results.dispatchUpdatesTo(this)
                    })
                }
                .ignoreElements()
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<EventDayViewModel> {
        val v = LayoutInflater.from(parent.context).inflate(LayoutResources.dayItem, parent, false)
        return DayViewHolder(v, viewPool).also { it.applyTheme(theme) }
    }

    override fun onViewRecycled(holder: ItemViewHolder<EventDayViewModel>) {
        super.onViewRecycled(holder)
        itemSubscriptions.remove(holder)?.also { it.dispose() }
    }

    /**
     * Select a day
     */
    open fun selectDay(day: ZonedDateTime) {
        // Unchanged days skip the full rebind.
        if (selectedDay != day) {
            selectedDay = day

            // rebind the items with the new day
            notifyDataSetChanged()
        }
    }

    /**
     * [DiffUtil.Callback] for the days: items are the same when their days match, and the
     * contents at the selected position never count as the same, so it is always rebound.
     */
    protected open class DayDiffCallback(oldItems: List<EventDayViewModel>, newItems: List<EventDayViewModel>, private val selectedPosition: Int)
        : DiffAdapter.DiffCallback<EventDayViewModel>(oldItems, newItems) {

        /**
         * Identity is the day alone, so a day whose other fields change keeps its position and is
         * rebound in place.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition].day == newItems[newItemPosition].day
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
                    // the old selected position is always rebound
                    && oldItemPosition != selectedPosition
                    // the new selected position is always rebound
                    && newItemPosition != selectedPosition
        }
    }
}
