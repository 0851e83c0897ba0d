package com.pritelor.library.feature.schedule.view

import android.os.Bundle
import android.view.View
import app.state.LoadableState
import app.ui2.LifecycleFragment
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.disposables.CompositeDisposable
import mvi.BaseViewModel
import mvi.StateReducer
import intent.Intent
import navigation.BackHandler

abstract class BaseStateFragment<VM, I : Intent, S : LoadableState<VM>, PS : StateReducer<S>> : LifecycleFragment(), BackHandler {

    /**
     * The presenter
     */
    abstract val presenter: BaseViewModel<I, S, PS>

    /**
     * Empty view
     */
    protected open lateinit var emptyView: EmptyView

    /**
     * Create the empty view
     */
    abstract fun createEmptyView(view: View): EmptyView

    /**
     * Show the content
     */
    protected abstract fun showContent(viewState: S)

    /**
     * Render the state
     */
    protected open fun renderState(viewState: S) {
        val error = viewState.error
        // Checks run in order, so isLoading wins over an error, and an error wins over missing
        // data; content shows only with no loading flag, no error and non-null data.
        when {
            viewState.isLoading -> showEmpty()
            error != null -> showError(error)
            viewState.data == null -> showLoading()
            else -> showContent(viewState)
        }
    }

    /**
     * Show the empty view for a state without data
     *
     * This method can be overridden in the child classes to customize the state
     */
    protected open fun showLoading() {
        emptyView.state = 0
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Show the error content
     */
    protected open fun showError(error: Throwable) {
        emptyView.state = -1
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Show the empty view for a loading state
     */
    protected open fun showEmpty() {
        emptyView.state = 1
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Disposed of on view detached
     */
    protected open val disposables = CompositeDisposable()

    override fun onDestroyView() {
        super.onDestroyView()
        // A CompositeDisposable cannot be reused once disposed; anything added to it afterwards is
        // disposed immediately, so it is cleared instead.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // construct the shared views accordingly
        emptyView = createEmptyView(view)
    }

    /** Back is not handled here: NavActivity goes on to its own back handling. */
    override fun onBackPressed(): Boolean = super<LifecycleFragment>.onBackPressed()

    companion object {
        const val GONE = View.GONE
    }
}
