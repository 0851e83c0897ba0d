/*
 * Supplies the newer schedule screen's dependencies under "/schedulev2". It resolves the app,
 * action and analytics components from the product on first use. The transformer, style and
 * view-holder registry are each built once and shared, while the empty-view builder and view model
 * factory are rebuilt on every access from those shared pieces. initialize registers an alias
 * pairing "/schedule" with this screen's path.
 */
package app.schedule

import app.actions.ActionComponent
import app.agenda.ui.EmptyDayViewHolderFactory
import app.agenda.ui.GapViewHolderFactory
import app.agenda.ui.ScheduleViewHolderFactoryRegistry
import app.agenda.ui.SectionViewHolderFactory
import app.agenda.ui.SessionViewHolderFactory
import analytics.Nav
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory
import app.schedule.viewmodel.ScheduleTransformer
import app.schedule.viewmodel.ScheduleViewModelFactory
import app.session2.ScreenView
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.ScheduleFragment
import deeplink.DefaultSurveyNavParser
import deeplink.SurveyNavParser
import emptyview.DefaultEmptyViewBuilder
import emptyview.EmptyViewBuilder
import mvi.BaseViewModelFactory
import veltaria.ScheduleStyle

open class ScheduleV2Component(protected open val product: ProductCore) : ScheduleDependencies {

    /**
     * Resolved on first use, and then used by the transformer, empty views and view holders.
     */
    override val appComponent: ScheduleAppComponent by lazy {
        product.getComponent(ScheduleAppComponent::class.java)
    }

    protected open val actionComponent: ActionComponent by lazy {
        product.getComponent(ActionComponent::class.java)
    }

    override fun initialize() {
        Nav.aliasPath("/schedule", "/schedulev2")
    }

    override val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY
    override val path: String
        get() = "/schedulev2"
    override val stateStore: SurveyNavParser = DefaultSurveyNavParser()

    protected open val analyticsComponent: ScreenView by lazy {
        product.getComponent(ScreenView::class.java)
    }

    override fun createFragment() = ScheduleFragment()

    /**
     * Built once, so every view model factory from calendarConfig shares this instance.
     */
    override val scheduleRepository: ScheduleTransformer by lazy {
        ScheduleTransformer(appComponent.createSettings(), appComponent.createReporter())
    }

    /**
     * ModuleFactory serves as the lazy initializer, so one style instance is shared by the empty
     * views and the view holders.
     */
    override val scheduleStyle: ScheduleStyle by lazy(ModuleFactory)

    /**
     * Builds a new builder on each access and pulls new settings and reporter instances from the
     * app component.
     */
    override val dayConfig: EmptyViewBuilder
        get() = DefaultEmptyViewBuilder(scheduleStyle, appComponent.createSettings(), appComponent.createReporter(), analyticsComponent.eventTracker)

    override val calendarConfig: BaseViewModelFactory
        get() = ScheduleViewModelFactory(
            actionComponent, appComponent,
            scheduleRepository
        )

    /**
     * Registers four view-holder factories on first access. The session holders take the app
     * component's typeFilters to look up layouts by action type.
     */
    override val eventCatalog: ScheduleViewHolderFactoryRegistry by lazy {
        val registry = ScheduleViewHolderFactoryRegistry()
        registry.register(SessionViewHolderFactory(appComponent.createSettings(), scheduleStyle, appComponent.typeFilters))
        registry.register(SectionViewHolderFactory(scheduleStyle))
        registry.register(GapViewHolderFactory(appComponent.createSettings(), scheduleStyle, analyticsComponent.eventTracker))
        registry.register(EmptyDayViewHolderFactory())
        registry
    }

    companion object
}
