/*
 * Supplies the list-style schedule screen's dependencies under the "/sessions" path. It resolves
 * the app, action and schedule screen components from the product on first use and caches them.
 * Day configuration, style, event catalog and sheet state all come from the ScheduleDependencies
 * screen component, so this class relies on that component being available. The view model factory
 * is rebuilt on every access, while the navigation parser is a single instance created at
 * construction.
 */
package app.schedule

import app.actions.ActionComponent
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory
import app.extensions.getScreenComponent
import app.schedule.viewmodel.ScheduleTransformer
import app.schedule.viewmodel.SessionsViewModelFactory
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.ScheduleDetailFragment
import deeplink.DefaultSessionsNavParser
import deeplink.SessionsNavParser
import mvi.BaseViewModelFactory

open class ScheduleV1Component(protected open val product: ProductCore) : ScheduleListDependencies {

    /**
     * Resolved on first access, which avoids looking the component up while the object is being
     * constructed.
     */
    protected open val appComponent: ScheduleAppComponent by lazy {
        product.getComponent(ScheduleAppComponent::class.java)
    }
    protected open val actionComponent: ActionComponent by lazy {
        product.getComponent(ActionComponent::class.java)
    }

    private val scheduleScreenComponent: ScheduleDependencies by lazy {
        product.getScreenComponent(ScheduleDependencies::class.java)
    }

    /**
     * Reuses the screen component's repository, so both screens share a single transformer.
     */
    open fun getSheetState(): ScheduleTransformer {
        return scheduleScreenComponent.scheduleRepository
    }

    override fun initialize() {
    }
    private val cache: SessionsNavParser = DefaultSessionsNavParser()

    /**
     * Builds a new factory on each access, using the lazily resolved components and the current
     * sheet state.
     */
    override val calendarConfig: BaseViewModelFactory
        get() = SessionsViewModelFactory(actionComponent, appComponent, getSheetState())
    /**
     * Always returns the same parser instance.
     */
    override val listStateStore: SessionsNavParser
        get() = cache

    override val dayConfig
        get() = scheduleScreenComponent.dayConfig
    override val scheduleStyle
        get() = scheduleScreenComponent.scheduleStyle
    override val eventCatalog
        get() = scheduleScreenComponent.eventCatalog

    override fun createFragment() = ScheduleDetailFragment()
    override val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY
    override val path: String
        get() = "/sessions"

    companion object
}
