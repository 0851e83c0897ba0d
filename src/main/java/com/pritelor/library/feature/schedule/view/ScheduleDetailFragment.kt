/*
 * A filtered schedule list screen that shows the sessions matching the filter carried in its
 * navigation URI. Its sessions view model is taken from the host activity's provider on first
 * access of presenter, and that first access also applies the parsed filter and sets title. On
 * each start it renders view states from the model on the main thread and then styles the action
 * bar title. Because title is only assigned inside that lazy block, presenter must be read before
 * the title is built, which onStart does by subscribing first.
 */
package com.pritelor.library.feature.schedule.view

import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.view.emptyview.EmptyView
import app.content.Theme
import app.extensions.getScreenComponent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.schedule.DrawableResources
import app.schedule.IdResources
import app.resources.IntegerResources
import app.schedule.LayoutResources
import app.schedule.ScheduleListDependencies
import app.util.CustomFontManager
import app.schedule.viewmodel.SessionsViewModel

open class ScheduleDetailFragment : ScheduleListFragment() {

    private val component: ScheduleListDependencies = getScreenComponent(ProductCore.getInstance(),
            ScheduleListDependencies::class)

    /**
     * Lazy because requireActivity only works once the fragment is attached; scoping to the
     * activity lets other fragments of the same activity get the same view model instance.
     */
    private val viewModelLazy: Lazy<SessionsViewModel> = lazy {
        ViewModelProvider(requireActivity(), dependencies.calendarConfig)
                .get(SessionsViewModel::class.java).also { sessionsViewModel ->
                    // apply the filter from the navigation uri before any stream flows from it
                    navigation?.toAndroidUri()?.let {
                        // A missing "title" query parameter falls back to the repository's
                        // filtered list title; with no navigation URI at all, title stays null.
                        title = it.getQueryParameter("title") ?: scheduleRepository.createSettings().filteredListTitle
                        // The filter is applied here so the model is filtered before anything
                        // subscribes to sessionsViewState.
                        sessionsViewModel.applyFilter(dependencies.listStateStore.parse(it))
                    }
                }
    }

    private var title: String? = null

    override val dependencies: ScheduleListDependencies
        get() = component

    override val presenter: SessionsViewModel
        get() = viewModelLazy.value

    @LayoutRes
    private val layoutRes = LayoutResources.scheduleDetail

    @IdRes
    private val emptyViewRes = IdResources.emptyView

    @IdRes
    private val progressViewRes = IdResources.progress

    @get:LayoutRes
    override val layoutResId get() = layoutRes

    @get:IdRes
    override val emptyViewId get() = emptyViewRes

    @get:IdRes
    override val recyclerViewId get() = progressViewRes

    override fun onStart() {
        super.onStart()

        // Clearing first keeps a repeated start from stacking a second subscription on the same
        // stream.
        disposables.clear()

        // render session view state updates
        disposables.add(presenter.sessionsViewState
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::renderState, this::showError))

        // update the title
        actionBar?.also {
            val styledTitle = CustomFontManager.getInstance(requireContext()).createStyledText(
                    title,
                    resources.getInteger(IntegerResources.defaultTextStyle))
            // The color span covers the whole styled title, from 0 to its length.
            styledTitle.setSpan(ForegroundColorSpan(dependencies.scheduleStyle.headerTextColor), 0, styledTitle.length, 0)

            it.title = styledTitle
        }
    }

    override fun createEmptyView(view: View): EmptyView {
        val drawable = Theme.DrawableLookup.ofResource(DrawableResources.emptyIcon).build()
        // The drawable lookup may yield null, in which case no tint is applied and a null icon is
        // passed on.
        drawable?.setTint(dependencies.scheduleStyle.secondaryBorderColor)

        val ev = view.findViewById(emptyViewId) as EmptyView
        EmptyView.Builder.forView(ev)
                .title(scheduleRepository.createSettings().filteredListEmptyTitle)
                .message(scheduleRepository.createSettings().filteredListEmptySubtitle)
                .icon(drawable)
                .build()
        return ev
    }
}
