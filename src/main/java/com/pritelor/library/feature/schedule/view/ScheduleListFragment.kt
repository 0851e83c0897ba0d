/*
 * Base for fragments that show a schedule list driven by a presenter's view state. onViewCreated
 * builds the adapter, lets the base class create the empty view, and then sets up the layout
 * manager and the recycler view. When the base class renders a state, the loading, error and empty
 * branches show the empty view and hide the list. A state with data goes to showContent, which
 * submits the items to the adapter, restores or pins the scroll position, and runs any pending
 * take-over action. User actions, consumed take-overs and the saved scroll position all travel
 * back to the presenter as MatchEvent intents.
 */
package com.pritelor.library.feature.schedule.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.actions.ActionComponent
import app.action.handling.dispatch
import actions.view.ActionViewFactory
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.Action
import app.action.ActionRegistry
import app.agenda.ui.ScheduleAdapter
import app.extensions.getAppComponent2
import app.schedule.R
import app.schedule.ScheduleAppComponent
import app.schedule.ScheduleListDependencies
import app.schedule.model.ScheduleItem
import app.state.RenderState
import app.state.ScheduleListAction
import app.state.ScheduleListViewState
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import com.selbero.azimov.view.emptyview.EmptyView
import emptyview.EmptyViewBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import match.action.MatchEvent
import ui.base.DiffAdapter
import viewutil.hide
import viewutil.show

abstract class ScheduleListFragment : BaseStateFragment<List<ScheduleItem>?, MatchEvent, ScheduleListViewState, ScheduleListAction>() {
    /**
     * The list view
     */
    protected open lateinit var recyclerView: RecyclerView

    /**
     * The layout manager
     */
    protected open lateinit var layoutManager: LinearLayoutManager

    /**
     * List view adapter.
     */
    protected open lateinit var listViewAdapter: DiffAdapter<ScheduleItem>

    /**
     * Coroutine scope used for list adapter
     */
    protected open val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Dependencies of the schedule list
     */
    abstract val dependencies: ScheduleListDependencies

    /**
     * Schedule component
     */
    protected open val scheduleRepository =
        ProductCore.getInstance().getAppComponent2<ScheduleAppComponent>()

    /**
     * The same registry runs take-over actions in handleState and is handed to the
     * ActionViewFactory used by the adapter.
     */
    protected open val actionExecutor: ActionRegistry =
        ProductCore.getInstance().getAppComponent2<ActionComponent>().actionRegistry

    /**
     * Layout resource
     */
    @get:LayoutRes
    abstract val layoutResId: Int

    @get:IdRes
    abstract val recyclerViewId: Int

    @get:IdRes
    abstract val emptyViewId: Int

    /**
     * Each state override keeps the base empty-view state and also hides the list, so the list and
     * the empty view never show together.
     */
    override fun showLoading() {
        super.showLoading()
        recyclerView.hide()
    }

    override fun showError(error: Throwable) {
        super.showError(error)
        recyclerView.hide()
    }

    override fun showEmpty() {
        super.showEmpty()
        recyclerView.hide()
    }

    protected open fun handleState(state: ScheduleListViewState) {
        when (val renderState = state.takeOverRenderState) {
            is RenderState.RenderReady -> {
                val actionModel = renderState.current
                // dispatch returns whether the action was consumed. If it returns false, the
                // presenter still receives ConsumeTakeOverAction, with the action model passed as
                // both arguments, so a ready take-over is reported back either way.
                dispatch(actionExecutor, requireActivity(), actionModel) {
                    dispatchIntent(MatchEvent.ConsumeTakeOverAction(actionModel, it))
                }.let { consumed ->
                    if (!consumed) {
                        dispatchIntent(MatchEvent.ConsumeTakeOverAction(actionModel, actionModel))
                    }
                }
            }

            else -> {
                // ignore, no-op.
            }
        }
    }

    /**
     * Actions raised by adapter items are forwarded to the presenter unchanged, wrapped in
     * MatchEvent.Action.
     */
    protected open val actionHandler: (Action) -> Unit = { actionModel ->
        dispatchIntent(MatchEvent.Action(actionModel))
    }

    /**
     * applyStyle runs before the layout is inflated; its return value is discarded by let.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = dependencies.scheduleStyle
            .applyStyle(requireContext())
            .let { inflater.inflate(layoutResId, container, false) }

    @SuppressLint("CheckResult")
    override fun showContent(viewState: ScheduleListViewState) {
        emptyView.state = 0
        emptyView.hide()
        recyclerView.show()
        // The position is read before the new list is submitted, so it describes what the user saw
        // before the update.
        val firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        // The subscription joins disposables, which the base class clears when the view is
        // destroyed. An error while diffing switches the screen to the error state.
        disposables += listViewAdapter
            .submitList(viewState.data ?: emptyList())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable -> showError(throwable) },
                onComplete = {
                    viewState.position?.let {
                        layoutManager.scrollToPosition(it)
                        // The saved position is cleared once it has been applied, so later states
                        // do not scroll back to it again.
                        presenter.sendIntent(MatchEvent.UpdateListPosition(null))
                    }

                    if (viewState.position == null && firstCompletelyVisibleItemPosition == 0) {
                        // With no saved position, a list that was fully showing its first item
                        // scrolls back to item 0 after the update. Items inserted at the top
                        // therefore come into view instead of pushing the user down.
                        layoutManager.scrollToPosition(0)
                    }
                }
            )

        // Runs right after the submit call, without waiting for the diff to complete.
        handleState(viewState)
    }

    /**
     * Setup the recycler view.
     */
    protected open fun setupRecyclerView(view: View) {
        // Needs layoutManager and listViewAdapter to be assigned already, which onViewCreated does
        // before calling this method.
        this.recyclerView = view.findViewById(recyclerViewId)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listViewAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.setPreserveFocusAfterLayout(true)

        // If the drawable cannot be resolved, the decoration keeps its default divider.
        DividerItemDecoration(context, layoutManager.orientation).apply {
            ContextCompat.getDrawable(
                Controller.getAppContext(),
                R.drawable.divider_layer_list
            )?.let { this.setDrawable(it) }
        }.let { recyclerView.addItemDecoration(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When no item is fully visible, findFirstCompletelyVisibleItemPosition returns
        // RecyclerView.NO_POSITION (-1), and that value is sent unchanged.
        dispatchPosition(layoutManager.findFirstCompletelyVisibleItemPosition())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is built first because setupRecyclerView attaches it, and that method runs
        // at the end of this one.
        listViewAdapter = ScheduleAdapter(
            dependencies.eventCatalog,
            scheduleRepository.createReporter(),
            ActionViewFactory(actionExecutor),
            actionHandler,
            coroutineScope,
        )
        super.onViewCreated(view, savedInstanceState)
        // construct the list view accordingly
        layoutManager = object : LinearLayoutManager(context) {}
        // Children are recycled into the pool when the list is detached from its window.
        layoutManager.recycleChildrenOnDetach = true
        // bind the given recyclerview
        setupRecyclerView(view)
    }

    override fun createEmptyView(view: View): EmptyView {
        val ev = view.findViewById<EmptyView>(emptyViewId)
        dependencies.dayConfig.buildEmptyView(null, ev)
        return ev
    }

    /**
     * dispatchPosition and the scroll reset in showContent call presenter.sendIntent directly, so
     * an override of this method does not see those intents.
     */
    protected open fun dispatchIntent(intent: MatchEvent) {
        presenter.sendIntent(intent)
    }

    /**
     * Dispatch position event
     *
     * @param position The current position
     */
    private fun dispatchPosition(position: Int) {
        presenter.sendIntent(MatchEvent.UpdateListPosition(position))
    }


}
