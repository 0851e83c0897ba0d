package com.pritelor.mvi.view

import ui.base.DiffAdapter
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BackHandler
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import intent.Intent
import mvi.BaseViewModel
import mvi.ListState
import mvi.StateReducer
import app.ui2.LifecycleFragment

/**
 * Base class of an MVI view framework component. Displays a list of data
 * provided by a [ListState].
 */
abstract class MviListFragment<VM, I : Intent, S : ListState<VM>, PS : StateReducer<S>> : LifecycleFragment(), BackHandler {

    /**
     * View model of the fragment. To be provided by subclass.
     *
     * @see BaseViewModel
     */
    abstract val viewModel: BaseViewModel<I, S, PS>

    /**
     * Adapter that will be set to the recyclerView, should be provided by subclass.
     *
     * @see DiffAdapter
     * @see recyclerView
     */
    protected open lateinit var listViewAdapter: DiffAdapter<VM>

    /**
     * Layout manager used for list navigation
     *
     * @see [recyclerView]
     */
    protected open lateinit var layoutManager: LinearLayoutManager

    /**
     * Emptyview for ease of use of the progress states.
     *
     * @see EmptyView
     */
    protected open lateinit var emptyView: EmptyView

    /**
     * Collection of the subscriptions of this fragment.
     */
    protected open val disposables = CompositeDisposable()

    /**
     * Shows the list data.
     *
     * @see recyclerView
     */
    protected open lateinit var recyclerView: RecyclerView

    /**
     * Returns the empty view found in the given view.
     */
    abstract fun createEmptyView(view: View): EmptyView

    /**
     * Returns the recycler view found in the given view.
     */
    abstract fun createRecyclerView(view: View): RecyclerView

    /**
     * Saves the first visible position when the instance state is saved.
     */
    abstract fun saveScrollPosition(index: Int)

    /**
     * Called after the list was scrolled to the restored position.
     */
    abstract fun onPositionRestored()

    /**
     * Order matters: loading wins over error, and error wins over data, so a stale list is hidden
     * while reloading or failing.
     */
    protected open fun render(viewState: S) {
        when {
            viewState.isLoading -> showLoading()
            viewState.error != null -> showError()
            viewState.data.isEmpty() -> showEmpty()
            viewState.data.isNotEmpty() -> showContent(viewState)
        }
    }

    protected open fun showEmpty() {
        emptyView.run {
            // State 0 is the same value showEmpty uses; 1 marks loading and -1 marks error.
            state = 0
            isVisible = true
        }
        recyclerView.isVisible = false
    }

    protected open fun showError() {
        emptyView.run {
            state = -1
            isVisible = true
        }
        recyclerView.isVisible = false
    }

    protected open fun showLoading() {
        emptyView.run {
            state = 1
            isVisible = true
        }
        recyclerView.isVisible = false
    }

    protected open fun showContent(viewState: S) {
        // The empty view is reset before being given state 8, so content mode never keeps a
        // loading or error state.
        emptyView.state = 0
        emptyView.state = 8
        recyclerView.isVisible = true

        // Read before the new list is submitted, so it reflects where the user was before the
        // update.
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val task = listViewAdapter.submitList(viewState.data).subscribeBy(
                { showError() },
                {
                    // scroll to the restored position, or to the top if the list was at the top
                    val position = viewState.position
                    // A restored position wins and is applied only after the diff finishes, so it
                    // targets the new items.
                    if (position != null) {
                        layoutManager.scrollToPosition(position.toInt())
                        onPositionRestored()
                    }
                    // Keeps the list pinned to the top when it was already there and nothing was
                    // restored, since inserted rows could otherwise push the view down.
                    if (viewState.position == null && firstVisibleItem == 0) {
                        layoutManager.scrollToPosition(0)
                    }
                }
        )
        // Added to disposables so clearing them in o2 cancels a pending submit callback.
        disposables.add(task)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves the first visible index; render later restores it through viewState.position.
        saveScrollPosition(layoutManager.findFirstVisibleItemPosition())
    }

    override fun onStart() {
        super.onStart()

        // render every state emitted by the view model
        disposables.add(
                viewModel.states
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { state ->
                            render(state)
                        }
        )
    }

    /**
     * Unsubscribes from state updates.
     */
    override fun onStop() {
        super.onStop()

        // Clears every subscription, including pending list submissions, so render never runs
        // after this point.
        disposables.clear()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // layoutManager and recyclerView must be set here before any state is rendered, since
        // render uses the lateinit fields.
        with(requireContext()) {
            layoutManager = object : LinearLayoutManager(this) {}
            layoutManager.recycleChildrenOnDetach = true

            recyclerView = createRecyclerView(view)
            recyclerView.layoutManager = layoutManager
            // listViewAdapter must already be set by the subclass, or this lateinit read throws.
            recyclerView.adapter = listViewAdapter
            recyclerView.isNestedScrollingEnabled = true
            recyclerView.setPreserveFocusAfterLayout(true)

            // The divider orientation follows the layout manager, so dividers match the list
            // direction.
            val decoration = DividerItemDecoration(recyclerView.context, layoutManager.orientation)
            recyclerView.addItemDecoration(decoration)

            emptyView = createEmptyView(view)
        }
    }
}
