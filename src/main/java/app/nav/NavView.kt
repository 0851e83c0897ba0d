package app.nav

import app.mvp.BaseView

/**
 * Receives every state, including error states, from NavPresenter.
 */
interface NavView : BaseView {
    fun render(state: NavViewState)
}
