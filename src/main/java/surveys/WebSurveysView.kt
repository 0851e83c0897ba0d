/*
 * Declares the calls the presenter makes on the screen.
 */
package surveys

import android.graphics.drawable.Drawable
import app.base.BackHandler

/**
 * The web surveys screen as WebSurveysPresenter drives it.
 */
interface WebSurveysView : BackHandler {

    /**
     * Receives one ResultKt per tab, each either loaded surveys or an error.
     */
    fun showViewModels(viewModels: List<ResultKt>)

    fun showContent()

    fun showLoading()

    /**
     * Both state methods take the same icon, title, subtitle and action shape that
     * WebSurveysProvider returns for each state.
     */
    fun showNoConnection(icon: Drawable?, title: String?, subtitle: String?, action: String?)

    fun showDefault(icon: Drawable?, title: String?, subtitle: String?, action: String?)
}
