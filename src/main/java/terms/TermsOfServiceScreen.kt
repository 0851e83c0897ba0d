/*
 * Registers the terms-of-service screen under the fixed /terms_of_service path. It supplies a
 * fresh fragment and the tab menu view holder factory, and hands its analytics component to each
 * use case it creates.
 */
package terms

import app.menudrawer.TabMenuItemVH
import feature.Screen
import app.session2.ScreenView

open class TermsOfServiceScreen(private val analyticsComponent: ScreenView) : Screen {

    override val path: String
        get() = PATH

    override fun initialize() {
    }

    override fun createFragment(): TermsOfServiceFragment {
        return TermsOfServiceFragment()
    }

    override val viewHolderFactory: TabMenuItemVH.Factory
        get() = TabMenuItemVH.FACTORY

    open fun createTosUseCase(): TermsOfServiceUseCase {
        return TermsOfServiceUseCase(analyticsComponent)
    }

    companion object {
        const val PATH = "/terms_of_service"
    }
}
