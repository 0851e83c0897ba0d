/*
 * Wires the schedule feature into the host by supplying app-level and screen-level component
 * bundles, a detail-section factory keyed "session_info" and a cell adapter keyed "schedule_cell".
 * Both factories look up the action component, the schedule app component and the
 * ScheduleDependencies screen component from the product only when called. The last two of those
 * are registered by the bundle arrays here. The arrays are getters, so each read builds fresh
 * component instances.
 */
package app.schedule

import android.content.Context
import android.database.Cursor
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.action.ActionEntry
import app.actions.ActionComponent
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.adapter2.EventAdapter2
import app.agenda.ui.ScheduleTimeContext
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import app.content.DataObject
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent2
import app.filter2.FeatureComponent
import app.schedule.viewmodel.SessionCellAdapter
import app.schedule3.SessionTransformer
import details.ScheduleDetailSection
import feature.Screen
import app.screens2.ActivityRoute
import app.screens2.JourneyRoute
import app.screens2.DiscoverV2Route
import app.screens2.ScreenComponent
import app.session.SessionComponent
import app.session.SessionComponentApi
import app.session.SessionModule
import sponsorship2.SponsorshipComponent
import sponsorship2.SponsorshipComponentImpl
import sponsorship2.SponsorshipInitializer
import app.today2.TodayComponent
import app.today2.TodayInjector
import com.pritelor.core.model.ProductCore
import filter.registry.FilterRegistryHolder

open class ScheduleFeatureModule(private val context: Context, protected val product: ProductCore) : ComponentSource {

    private var pluginSetProvider: () -> Set<ActionEntry> = { emptySet() }

    /**
     * A getter rather than an initializer, because featureId is declared further down and its
     * backing field is still null while the constructor runs up to that point.
     */
    override val moduleName: String
        get() = featureId
    /**
     * Resolved from resources once at construction, so the Context must already be able to read
     * string resources when the module is created.
     */
    override val productVersion: String = context.getString(R.string.schedule_version)


    private val featureId = "schedule"

    /**
     * Every access builds a new array with new component instances, so repeated reads never return
     * the same objects.
     */
    override val components: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(ScheduleAppComponent::class, FilteredScheduleComponent(product),ScheduleComponentFeature(context, product)),
            ComponentBundle(FilterRegistryHolder::class, FilterRegistryHolder()),
            ComponentBundle(
                SponsorshipComponent::class,
                SponsorshipComponentImpl(product),
                SponsorshipInitializer()
            ),
            ComponentBundle(
                SessionComponentApi::class,
                SessionComponent(product),
                SessionModule(product)
            ),
            ComponentBundle(ScreenComponent::class, ScreenComponent(context, product))

        )

    /**
     * Also rebuilt on each read. ScheduleDependencies is backed here by ScheduleV2Component and
     * ScheduleListDependencies by ScheduleV1Component.
     */
    override val featureComponents: Array<ComponentBundle<out Screen>>
        get() = arrayOf(
            ComponentBundle(ScheduleDependencies::class, ScheduleV2Component(product)),
            ComponentBundle(FeatureComponent::class, FeatureComponent(product)),
            ComponentBundle(ScheduleListDependencies::class, ScheduleV1Component(product)),

            ComponentBundle(
                TodayComponent::class,
                TodayComponent(context, product),
                TodayInjector(product)
            ),

            ComponentBundle(
                app.screens2.AppComponent::class,
                app.screens2.AppComponent(context, product)
            ),
            ComponentBundle(DiscoverV2Route::class, DiscoverV2Route(context, product)),
            ComponentBundle(
                JourneyRoute::class,
                JourneyRoute(context, product)
            ),
            ComponentBundle(ActivityRoute::class,ActivityRoute(context,product))

        )

    /**
     * The lambda fetches its three components each time it is invoked, not when the map is built,
     * so the lookups run per detail section.
     */
    override fun getDataSources(): Map<String, (Cursor, CardHost, DataObject) -> DetailsItem> {
        return mapOf(
            "session_info" to { c: Cursor, p: CardHost, data: DataObject ->
                ScheduleDetailSection(
                    c,
                    p,
                    data,
                    getAppComponent2(product, ActionComponent::class),
                    getAppComponent2(product, ScheduleAppComponent::class),
                    getScreenComponent2(product, ScheduleDependencies::class)
                )
            }
        )
    }

    override fun getViewActions(
        fm: FragmentActivity, cursor: Cursor?, listener: View.OnClickListener
    ): Map<String, EventAdapter2>? {

        val component = getAppComponent2(product, ActionComponent::class)
        val appComponent = getAppComponent2(product, ScheduleAppComponent::class)
        // Requires ScheduleDependencies to be available, because its scheduleStyle is passed to
        // the adapter.
        val screenComponent = getScreenComponent2(product, ScheduleDependencies::class)
        // This one reporter is shared by the adapter itself and by its SessionTransformer.
        val reporter = appComponent.createReporter()
        return mapOf(
            "schedule_cell" to ((SessionCellAdapter(
                fm,
                cursor,
                listener,
                component,
                appComponent,
                reporter,
                ScheduleTimeContext(
                    context,
                    getAppComponent2(
                        ProductCore.getInstance(),
                        ScheduleAppComponent::class
                    ).createReporter().timeZone.id
                ),
                appComponent.buildFilterState(),
                SessionTransformer(reporter),
                screenComponent.scheduleStyle
            )))
        )
    }
}
