/*
 * Builds the drawer's main and pinned lists from the navigation state and pushes them to the view
 * held by WeakViewHolder. Each state value becomes grouped sections on a computation thread.
 * Unpinned groups turn into a header followed by their items, while pinned groups turn into items
 * only. Each list is collected and handed to the view on the main thread with its selected index,
 * and it is dropped if no view is held. Once clear disposes the composite, any disposable that a
 * later bind adds to it is disposed at once.
 */
package app.navmenu

import analytics.Nav
import app.cache.WeakViewHolder
import app.extensions.getAppComponent2
import app.drawer.DrawerMenuElement
import app.drawer.DrawerMenuItem
import app.navigation2.NavMenuItem
import app.navigation2.NavMenuSection
import app.util.Logger
import com.pritelor.core.model.ProductCore
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.schedulers.Schedulers
import navigation.NavigationComponent

class NavMenuItemPresenter(private val component: NavigationComponent, private val groupStream: Nav?) : WeakViewHolder<NavMenuView>() {
    private val subscriptions: CompositeDisposable

    init {
        this.subscriptions = CompositeDisposable()
    }

    override fun clear() {
        super.clear()
        subscriptions.dispose()
    }

    fun bind() {
        // State comes from the NavigationComponent looked up through ProductCore. The
        // constructor's component only converts sections and items. LATEST keeps just the newest
        // state when the subscriber falls behind.
        getAppComponent2(ProductCore.getInstance(), NavigationComponent::class)
                .navigationState
                .toFlowable(BackpressureStrategy.LATEST)
                .map { s -> s.buildSections() }
                .cache()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ next ->
                    val main = next.filter { group -> !(group.key?.pinned ?: false) }
                            .concatMap { group ->
                                val key = group.key
                                // A null key passes the filter above as unpinned but is dropped
                                // here, header and items alike.
                                key?.let { key ->
                                    toMenuItems(group).startWith(component.featureState.toDrawerMenuSection(key))
                                } ?: Flowable.empty()
                            }
                            .toList()
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ items -> renderMainItems(items) }
                            ) { throwable -> Logger.debug(TAG, throwable.message) }

                    // Every state emission adds two more disposables. Earlier ones stay in the
                    // composite until clear disposes them all together.
                    subscriptions.add(main)

                    // concatMap keeps section order, so pinned rows appear in the order their
                    // groups were emitted.
                    val pinned: Disposable = next.filter { group -> group.key?.pinned ?: false }
                            .concatMap { group -> toMenuItems(group) }
                            .toList()
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ items -> renderPinnedItems(items) }
                            ) { throwable -> Logger.debug(TAG, throwable.message) }

                    subscriptions.add(pinned)

                }) { throwable -> Logger.debug(TAG, throwable.message) }.let { subscriptions.add(it) }
    }

    /**
     * Flattens a section's inner item streams in order and converts each NavMenuItem into a drawer
     * row.
     */
    private fun toMenuItems(group: GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>): Flowable<DrawerMenuElement> {
        return group.concatMap { items -> items }
                .map { item -> component.featureState.toDrawerMenuItem(item) }
    }

    /**
     * Returns the first DrawerMenuItem whose nav equals groupStream, skipping headers and other
     * elements. For example, rows [header, itemA, itemB] with itemB matching give 2. No match
     * gives -1, which the adapter reads as no selection.
     */
    private fun indexOfSelected(items: List<DrawerMenuElement>): Int {
        for (i: Int in 0 until items.size) {
            val row = items.get(i)
            if (row is DrawerMenuItem) {
                if (row.nav == groupStream) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * The main and pinned lists compute their indices separately, so one Nav could mark a row in
     * each.
     */
    private fun renderMainItems(items: List<DrawerMenuElement>) {
        val selected = indexOfSelected(items)
        val v = view
        v?.showMenuItems(items, selected)
    }

    private fun renderPinnedItems(items: List<DrawerMenuElement>) {
        val selected = indexOfSelected(items)
        val v = view
        v?.showPinnedItems(items, selected)
    }

    companion object {
        private const val TAG = "NavMenuItemPresenter"
    }
}
