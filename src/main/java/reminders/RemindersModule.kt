/*
 * Exposes the reminders feature to the component system. It provides one bundle that pairs a
 * RemindersComponent with its registrar, a module name, and a version read from resources. It also
 * provides a detail-section factory for reminder actions, offered only when an ActionComponent can
 * be resolved.
 */
package reminders

import actions.view.ActionDetailSection
import android.content.Context
import android.database.Cursor
import app.actions.ActionComponent
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import app.content.DataObject
import app.extensions.getAppComponent2
import app.util.Logger
import com.pritelor.core.model.ProductCore
import reminders2.ReminderType

/**
 * Reminders module.
 */
class RemindersModule(private val context: Context, private val product: ProductCore) : ComponentSource {

    /**
     * The getter runs on every read, so each read constructs a new RemindersComponent and
     * registrar, each with its own lazily built repository.
     */
    override val components: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(
                RemindersComponent::class,
                RemindersComponent(context, product),
                RemindersRegistrar(product)
            )
        )

    override val productVersion: String = context.getString(R.string.reminders_version)

    override val moduleName: String = "reminders"

    override fun getDataSources(): Map<String, (Cursor, CardHost, DataObject) -> DetailsItem>? {
            // Returns null, not an empty map, when the lookup fails. The lookup, and any error it
            // logs, repeats on every call.
            if (getActionComponent(product) == null) return null
            return mapOf(
                Pair(
                    ReminderType.getName()
                ) { cursor: Cursor, detailsView: CardHost, dataObject: DataObject ->
                    ActionDetailSection(ReminderType, cursor, detailsView, dataObject)
                }
            )
        }

    companion object {

        /**
         * Gets the [ActionComponent].
         */
        fun getActionComponent(product: ProductCore): ActionComponent? {
            // A lookup that throws IllegalArgumentException or ClassNotFoundException is logged
            // and reported as null. Any other exception propagates.
            return try {
                getAppComponent2<ActionComponent>(product)
            } catch (e: IllegalArgumentException) {
                Logger.logError("RemindersModule", "Error getting ActionComponent", e)
                null
            } catch (e: ClassNotFoundException) {
                Logger.logError("RemindersModule", "Error getting ActionComponent", e)
                null
            }
        }

    }
}
