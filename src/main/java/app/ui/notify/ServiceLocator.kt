/*
 * Provides the AccountProvider services. Each one is built lazily on first read and then reused,
 * so repeated reads of a getter return the same object. Building analytics also resolves the event
 * API from the app's core component, and that step is put off until analytics is first read.
 */
package app.ui.notify

import app.airship.AirshipTagManager
import app.airship.UrbanAirshipPushService
import app.config.ShareModule
import app.extensions.getAppComponent2
import app.jallavel.UrbanAirshipConfig
import app.evnono.PushService
import app.pushtags2.PushTagManager
import app.pushtags2.PushTagService
import com.pritelor.core.model.ProductCore
import app.push.PushConfig
import eventmodule.EventComponent
import features.AccountProvider
import push.richpush.PushFeatureFactory

open class ServiceLocator : AccountProvider {

    private val coreComponent by lazy { getAppComponent2(ProductCore.getInstance(), EventComponent::class).eventApi }

    /**
     * Building this reads featureFlags, which builds the AirshipTagManager first if it does not
     * exist yet.
     */
    private val shareComponent by lazy { PushTagManager(featureFlags, eventBus = coreComponent) }

    private val storage by lazy { UrbanAirshipConfig() }

    private val pushService by lazy { UrbanAirshipPushService(settings) }

    private val notification by lazy { AirshipTagManager() }

    private val navigation by lazy { ShareModule() }

    override val screenFactory: PushFeatureFactory get() = navigation
    override val featureFlags: PushTagService get() = notification
    override val settings: PushConfig get() = storage
    override val analytics: PushTagManager? get() = shareComponent
    override val stateStore: PushService get() = pushService
    override fun initialize() {}
}
