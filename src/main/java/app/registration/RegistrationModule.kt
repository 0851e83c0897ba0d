/*
 * Registers the registration module with the app: one component bundle pairing a
 * RegistrationComponent with the RegistrationInjector that configures it, plus a detail-section
 * factory keyed by RegistrationKey.name. The version string is read from resources at
 * construction; the component itself is created only when components is first read. Both the
 * injector and getDataSources depend on an ActionComponent, which may be absent.
 */
package app.registration

import android.content.Context
import android.database.Cursor
import actions.view.ActionDetailSection
import app.actions.ActionComponent
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import app.content.DataObject
import app.extensions.getAppComponent
import app.registration2.RegistrationKey
import registration2.RemoteRegistrationSource
import app.util.Logger
import com.pritelor.core.model.ProductCore

/**
 * RegistrationModule can be used by android apps to initialize their RegistrationComponent.
 */
class RegistrationModule(context: Context, private val product: ProductCore, registrationServiceProvider: () -> RemoteRegistrationSource) : ComponentSource {
    @Suppress("SpellCheckingInspection")
    override val moduleName: String = "registration"
    override val productVersion: String = context.getString(R.string.registration_version)
    override val components: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
                ComponentBundle(RegistrationComponent::class, RegistrationComponent(context), RegistrationInjector(product, registrationServiceProvider))
        )
    }

    companion object {
        /**
         * Returns null after logging when the lookup throws IllegalArgumentException or
         * ClassNotFoundException; any other exception propagates.
         */
        fun getActionComponent(product: ProductCore): ActionComponent? {
            try {
                return getAppComponent(product, ActionComponent::class)
            } catch (e: IllegalArgumentException) {
                Logger.logError("RegistrationModule", "Error getting ActionComponent", e)
            } catch (e: ClassNotFoundException) {
                Logger.logError("RegistrationModule", "Error getting ActionComponent", e)
            }

            return null
        }
    }

    /**
     * Null when no ActionComponent is available; otherwise each call of the mapped function builds
     * a new ActionDetailSection for the given cursor, host and data object.
     */
    override fun getDataSources(): Map<String, ((Cursor, CardHost, DataObject) -> DetailsItem)>? {
        return getActionComponent(product)
                ?.let {
                    mapOf<String, ((Cursor, CardHost, DataObject) -> DetailsItem)>(
                            RegistrationKey.name to { cursor: Cursor, detailsView: CardHost, dataObject: DataObject ->
                                ActionDetailSection(RegistrationKey, cursor, detailsView, dataObject) }
                    )
                }
    }
}
