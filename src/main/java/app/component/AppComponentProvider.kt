/*
 * Supplies ProductCore with the core module's registrations: a module name, a version string and
 * two arrays of ComponentBundle entries, one for app components and one for screens. Each entry
 * pairs a class key with an instance built from the held context and product. Some entries add a
 * third argument that fills the bundle's lazyInitializer: the AppInfoProvider entry passes it by
 * position, and the others pass it by name. Several entries are keyed by one type and filled by
 * another, for example a MultiEventModule under MultiEventComponent and a StoreContainer under
 * ServiceProvider. Both arrays are built anew on every read.
 */
package app.component

import android.content.Context
import app.actions.ActionComponent
import app.beacon.BeaconComponent
import app.beacon.BeaconUpdateComponentHolder
import app.core.DatabaseInitializer
import app.detail.DetailModule
import app.extensions.getAppComponent
import app.detail.DetailModuleContract
import app.multievent.di.MultiEventComponent
import app.multievent.di.MultiEventModule
import app.network.http.SslPinningRegistry
import app.product.ProductFeatureModule
import app.provider.ServiceProvider
import app.provider.StoreContainer
import app.resources.R
import app.routing.RouterComponent
import app.session2.AppComponentProvider as AnalyticsModule
import app.session2.ScreenView as AnalyticsComponent
import app.session2.ScreenPresenter
import app.setup.AppInitializer
import app.screens2.ScreenComponent
import app.setup.AppServices
import app.sync.DataSync
import app.sync.NoteSyncApi
import com.pritelor.core.model.AppInfoCrashReportObserver
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.ServiceLocator
import com.selbero.azimov.Controller
import app.contactme3.ContactMeProvider as ContactComponent
import contact.ContactModule
import encryption.SecurePreferenceRegistry
import eventmodule.EventComponent
import share.component.ShareComponent
import app.richpush2.InboxAppComponent
import feature.Screen
import map.MapComponent
import map.MapFeature
import navigation.NavigationComponent
import session.UserManager
import terms.TermsOfServiceScreen

/**
 * Open, so a subclass can override the name, the version or either array. Context and product are
 * kept as private fields because the getters below use them on every read, not just at
 * construction.
 */
open class AppComponentProvider(private val context: Context, private val product: ProductCore) : ComponentSource {
    override val moduleName: String = "Core"
    /**
     * Read once from the string resource while the object is being constructed, so the context
     * must already resolve resources at that point. Unlike the arrays, this value is stored and
     * never rebuilt.
     */
    override val productVersion: String = context.getString(R.string.product_version)
    
    /**
     * Because this is a get() with arrayOf, every read constructs fresh instances of all 23
     * entries, calls Controller.getInstance() again and builds new initializers, so two reads give
     * two separate sets of objects. KClass<T> fixes T, so the compiler checks that each instance
     * is a subtype of its key. AnalyticsModule is the import alias for
     * app.session2.AppComponentProvider, a different class with this class's name, and
     * AnalyticsComponent is the alias for app.session2.ScreenView. app.core.AppComponent is
     * written in full because the unqualified AppComponent here names the array's bound type.
     */
    override val components: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(
                SslPinningRegistry::class,
                SslPinningRegistry()
            ),
            ComponentBundle(
                SecurePreferenceRegistry::class,
                SecurePreferenceRegistry(context)
            ),
            ComponentBundle(
                AppInfoProvider::class,
                AppInfoProvider(context, product),
                AppInfoCrashReportObserver(product.registry)
            ),
            ComponentBundle(
                AppServices::class,
                AppServices(context, product),
                lazyInitializer = AppInitializer(Controller.getInstance())
            ),
            ComponentBundle(
                app.core.AppComponent::class,
                app.core.AppComponent(context, product),
                lazyInitializer = DatabaseInitializer()
            ),
            ComponentBundle(
                MultiEventComponent::class,
                MultiEventModule(context)
            ),
            ComponentBundle(
                AnalyticsComponent::class,
                AnalyticsModule(context, product, ServiceLocator()),
                lazyInitializer = ScreenPresenter(context)
            ),
            ComponentBundle(
                UserManager::class,
                UserManager()
            ),
            ComponentBundle(
                RouterComponent::class,
                RouterComponent()
            ),
            ComponentBundle(
                NavigationComponent::class,
                NavigationComponent()
            ),
            ComponentBundle(
                ProductFeatureModule::class,
                ProductFeatureModule(context, product)
            ),
            ComponentBundle(
                BeaconComponent::class,
                BeaconComponent(product),
                lazyInitializer = BeaconUpdateComponentHolder(product) { addMonitor(radio.BeaconRadio()) }
            ),
            ComponentBundle(
                ContactComponent::class,
                ContactModule(context)
            ),
            ComponentBundle(
                DataSync::class,
                DataSync()
            ),
            ComponentBundle(
                NoteSyncApi::class,
                NoteSyncApi()
            ),
            ComponentBundle(
                ServiceProvider::class,
                StoreContainer()
            ),
            ComponentBundle(
                ActionComponent::class,
                ActionComponent()
            ),
            ComponentBundle(
                ScreenComponent::class,
                ScreenComponent(context, product)
            ),
            ComponentBundle(
                EventComponent::class,
                EventComponent()
            ),
            ComponentBundle(
                ShareComponent::class,
                ShareComponent(context, product)
            ),
            ComponentBundle(
                InboxAppComponent::class,
                InboxAppComponent()
            ),
            ComponentBundle(
                app.account.AccountProvider::class,
                app.account.DefaultAccountProvider()
            ),
            ComponentBundle(
                feature.FeatureSettingsHost::class,
                feature.DefaultFeatureSettingsHost()
            )
        )

    /**
     * Built on each read; the TermsOfServiceScreen entry fetches AnalyticsComponent from product at
     * that point, so the metrics component must already be registered with product before this
     * list is read.
     */
    override val featureComponents: Array<ComponentBundle<out Screen>>
        get() = arrayOf(
            ComponentBundle(
                TermsOfServiceScreen::class,
                TermsOfServiceScreen(product.getAppComponent(AnalyticsComponent::class.java))
            ),
            ComponentBundle(
                DetailModuleContract::class,
                DetailModule()
            ),
            ComponentBundle(
                MapComponent::class,
                MapFeature()
            )
        )
}
