package ui.base

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * DiffAdapter: [RecyclerView.Adapter] that dispatches item contents updates according
 * to equality between items
 */
abstract class DiffAdapter<VM> : RecyclerView.Adapter<ItemViewHolder<VM>>() {

    @get:JvmName("itemsList") @set:JvmName("itemsList")
    protected var items: List<VM> = emptyList()

    private var diffDisposable: Disposable? = null

    /**
     * Submit new list of items
     *
     * @param[newItems] to dispatch to the [RecyclerView]
     */
    @SuppressLint("CheckResult")
    open fun submitList(newItems: List<VM>): Completable {
        // The diff is calculated off the main thread from the current items and the new list.
        val res = Observable.just(
            createDiffCallback(getItems(), newItems)
        )
            .map(::calculateDiff)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .cache()
        // Items are replaced only after the diff is ready, right before dispatching, so the list
        // always matches the dispatched updates.
        // A diff still pending from an earlier list is dropped, as this one starts from the same
        // items.
        diffDisposable?.dispose()
        diffDisposable = res.subscribe {
            setItems(newItems)
            it.dispatchUpdatesTo(this)
        }
        // The returned value lets the caller wait for the diff to finish; the subscription above
        // runs regardless.
        return res.ignoreElements()
    }

    private fun calculateDiff(diffCallback: DiffUtil.Callback): DiffUtil.DiffResult {
        return DiffUtil.calculateDiff(diffCallback)
    }

    protected abstract fun createDiffCallback(oldItems: List<VM>, newItems: List<VM>): DiffUtil.Callback

    protected open fun setItems(items: List<VM>) {
        this.items = items
    }

    protected open fun getItems(): List<VM> = items

    override fun onBindViewHolder(holder: ItemViewHolder<VM>, position: Int) {
        // Position must be within the current items, which only change together with a dispatched
        // diff.
        holder.bind(getItems()[position])
    }

    override fun getItemCount() = getItems().size

    /**
     * DiffCallback: [DiffUtil.Callback] comparing old and new items by equality
     */
    abstract class DiffCallback<VM>(
        protected open val oldItems: List<VM>,
        protected open val newItems: List<VM>
    ) : DiffUtil.Callback() {

        /**
         * Two positions count as the same item whenever their values are equal.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val changed = oldItems[oldItemPosition] != newItems[newItemPosition]
            return !changed
        }

        /**
         * The new item itself is passed as the change payload.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return newItems[newItemPosition]
        }

        override fun getNewListSize() = newItems.size

        override fun getOldListSize() = oldItems.size
    }
}
