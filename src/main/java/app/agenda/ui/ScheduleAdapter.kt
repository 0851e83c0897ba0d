/*
 * Shows ScheduleItem lists in a RecyclerView, with DiffUtil diffs run one batch at a time in an
 * actor on backgroundScope. setItems and submitList send each list to diffChannel as an
 * ItemsBatch. The actor reads the current items on the main thread, diffs them against the newest
 * queued list, and then swaps items and dispatches the updates on the main thread. The registry
 * turns item classes into view types and factories.
 */
package app.agenda.ui

import android.view.ViewGroup
import actions.view.ActionViewFactory
import androidx.recyclerview.widget.DiffUtil
import app.action.Action
import schedule2.FilterConfig
import io.reactivex.Completable
import io.reactivex.Maybe
import kotlinx.coroutines.rx2.rxMaybe
import app.schedule.model.ScheduleDetails
import app.schedule.model.ScheduleItem
import app.schedule2.PositionDataViewModel
import com.selbero.azimov.Controller
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext
import ui.base.DiffAdapter
import ui.base.DiffAdapter.DiffCallback
import ui.base.ItemViewHolder
import java.util.Deque
import java.util.LinkedList

open class ScheduleAdapter(
    private val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
    private val config: FilterConfig,
    private val actionViewRecycler: ActionViewFactory,
    private val clickListener: ((Action) -> Unit)?,
    private val backgroundScope: CoroutineScope
): DiffAdapter<ScheduleItem>() {
    protected open val timeContext: ScheduleTimeContext = ScheduleTimeContext(
        Controller.getContext(),
        config.defaultTimezone
    )

    /**
     * Batches are handled strictly one after another, and each batch's ready deferred tells its
     * caller whether that list was shown.
     */
    protected open val diffChannel = backgroundScope.actor<ItemsBatch> {
        for (latest in channel) {
            // Only the newest queued batch is applied; older ones are completed with false.
            val deque = collectDeque(this, latest)
            // The head is the last batch received. Example: with A, B and C queued, A arrives as
            // latest, B and C are drained, the deque is [C, B, A] and only C is diffed.
            deque.peek()?.let { item ->
                val newItems = item.items
                val callback = createDiffCallback(
                    withContext(Dispatchers.Main) { items },
                    newItems
                )
                val diff = DiffUtil.calculateDiff(
                    callback
                )
                withContext(Dispatchers.Main) {
                    items = newItems
                    diff.dispatchUpdatesTo(this@ScheduleAdapter)
                }

                item.ready.complete(true)
                // The applied head is in this list too, but complete on an already completed
                // deferred returns false and keeps its true value.
                deque.toList().forEach {
                    it.ready.complete(false)

                }
            }
        }
    }

    protected class ItemsBatch(val items: List<ScheduleItem>) {
        val ready = CompletableDeferred<Boolean>()
    }

    /**
     * Drains what is already queued without suspending, pushing each batch onto the front so the
     * deque runs newest to oldest.
     */
    private fun collectDeque(
        scope: ActorScope<ItemsBatch>,
        latest: ItemsBatch
    ): Deque<ItemsBatch> {
        val deque = LinkedList<ItemsBatch>()
        deque.push(latest)
        while (!scope.channel.isEmpty) {
            val next = scope.channel.tryReceive().getOrNull() ?: break
            deque.push(next)
        }
        return deque
    }

    protected open class ScheduleDiffCallback(
        oldList: List<ScheduleItem>,
        newList: List<ScheduleItem>
    ) : DiffCallback<ScheduleItem>(oldList, newList) {
        /**
         * Rows match only when their runtime class and id are both equal.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition].run {
                val newItem = newItems[newItemPosition]
                this::class == newItem::class && id == newItem.id
            }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition] == newItems[newItemPosition]

        /**
         * Only a ScheduleDetails followed by another ScheduleDetails yields its own payload; every
         * other pair falls back to DiffCallback.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return when (val oldItem = oldItems[oldItemPosition]) {
                is ScheduleDetails -> {
                    val newItem: ScheduleItem = newItems[newItemPosition]
                    if (newItem is ScheduleDetails) {
                        oldItem.getChangesFrom(newItem)
                    } else {
                        super.getChangePayload(oldItemPosition, newItemPosition)
                    }
                }

                else -> {
                    super.getChangePayload(oldItemPosition, newItemPosition)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder<ScheduleItem>, position: Int, payloads: MutableList<Any>) {
        when {
            // A non-empty payload list goes to bindWithPayloads; any other case is left to
            // DiffAdapter.
            holder is ScheduleViewHolder<*> && payloads.isNotEmpty() -> {
                (holder as ScheduleViewHolder<ScheduleItem>).bindWithPayloads(items[position], payloads)
            }
            else -> {
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }



    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ScheduleViewHolder<ScheduleItem> = viewHolderFactoryRegistry.getFactory(viewType)
        .createViewHolder(
            parent,
            timeContext,
            actionViewRecycler,
            clickListener,
            backgroundScope
        ) as ScheduleViewHolder<ScheduleItem>

    /**
     * Emits positionDataViewModel once this list is applied, and completes empty if a newer batch
     * superseded it, if it is null or on error.
     */
    fun setItems(list: List<ScheduleItem>, positionDataViewModel: PositionDataViewModel?): Maybe<PositionDataViewModel> = rxMaybe {
        ItemsBatch(list).also {
            diffChannel.send(it)
        }.takeIf {
            it.ready.await()
        }?.let {
            positionDataViewModel
        }
    }.onErrorComplete()

    override fun createDiffCallback(
        oldList: List<ScheduleItem>,
        newList: List<ScheduleItem>
    ): DiffUtil.Callback =
        ScheduleDiffCallback(oldList, newList)

    override fun onBindViewHolder(holder: ItemViewHolder<ScheduleItem>, position: Int) {
        holder.bind(items[position])
    }

    /**
     * A null position means the Maybe never emits, so the Completable finishes once the batch is
     * applied or superseded.
     */
    override fun submitList(list: List<ScheduleItem>): Completable = setItems(list, null).onErrorComplete().ignoreElement()

    open fun getItem(it: Int) = items.getOrNull(it)
    /**
     * Throws IllegalStateException when the item's class has no registered factory.
     */
    override fun getItemViewType(position: Int): Int = viewHolderFactoryRegistry.getViewType(this.items[position]::class)
}
