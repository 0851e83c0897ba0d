/*
 * Puts one always-shown action on a menu that reflects a filter from the registry and opens it.
 * bindFilter drops any earlier subscription. It then either hides the action when no filter
 * matches, or subscribes to the filter's change stream to swap title and icon, with work on the io
 * scheduler and updates on the main thread. It also wires a click that opens the filter screen.
 * unbind clears the click and disposes the subscription set; a disposed CompositeDisposable
 * disposes anything added later at once, so bindFilter after unbind gets no more updates.
 */
package app.filter3

import android.app.Activity
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import app.filter2.FeatureComponent
import app.nav.NavLauncher
import app.schedule.TransitionRes
import app.ui.theme.FilterStyle
import filter.registry.FilterRegistry
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

open class FilterMenuBinder(
    menu: Menu,
    protected val registry: FilterRegistry,
    private val screenComponent: FeatureComponent,
    protected val activity: Activity
) {
    protected open val iconProvider: FilterStyle = screenComponent.createTheme(activity)
    protected open val disposables = CompositeDisposable()
    /**
     * Added with group, id and order 0 and an empty title, and kept hidden until bindFilter finds
     * a filter.
     */
    protected open val menuItem: MenuItem? = menu.add(
        0, 0, 0,
        ""
    )?.apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        isVisible = false
    }

    open fun bindFilter(filterId: String?) {
        // clear, not dispose, so the set stays usable for the new subscription.
        disposables.clear()
        val filter = if (filterId == null) null else registry.getFilter(filterId)

        // filterId is checked again so the compiler smart-casts it to String in the else branch.
        if(filter == null || filterId == null) {
            menuItem?.setOnMenuItemClickListener(null)
            menuItem?.setVisible(false)
        } else {
            disposables += filter.observeChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { },
                    onNext = { isApplied ->
                        if (isApplied) {
                            menuItem?.title = registry.getSemantics(filterId).getMenuItemAppliedText()
                            menuItem?.icon = iconProvider.getCheckedBackground(activity)
                        } else {
                            menuItem?.title = registry.getSemantics(filterId).getMenuItemNotAppliedText()
                            menuItem?.icon = iconProvider.getNormalBackground(activity)
                        }
                    }
                )
            menuItem?.setOnMenuItemClickListener(createClickListener(filterId))
            menuItem?.setVisible(true)
        }
    }

    fun unbind() {
        menuItem?.setOnMenuItemClickListener(null)
        disposables.dispose()
    }

    /**
     * Example: filter id "price" appends ?filter_id=price to the component path; returning true
     * consumes the click.
     */
    protected open fun createClickListener(filterId: String) =
        MenuItem.OnMenuItemClickListener { item ->
            val filterUri = Uri.parse(screenComponent.path)
                .buildUpon()
                .appendQueryParameter("filter_id", filterId)
                .build()
            NavLauncher.Builder().build().launch(activity, filterUri)
            activity.overridePendingTransition(TransitionRes.enter, TransitionRes.exit)
            true
        }

}
