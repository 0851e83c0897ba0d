/*
 * Declares the interests module: its name, a version read from string resources, and one bundle
 * pairing InterestsComponent with its initializer. It also offers a data source that builds action
 * detail sections for interests items, but only when ActionComponent can be looked up.
 */
package interests

import android.content.Context
import android.database.Cursor
import app.actions.ActionComponent
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import app.content.DataObject
import app.util.Logger
import actions.view.ActionDetailSection
import com.pritelor.R
import com.pritelor.core.model.ProductCore
import interests2.InterestsType

class InterestsModule(context: Context, private val product: ProductCore) : ComponentSource {

    override val moduleName: String = "interests"

    override val productVersion: String = context.getString(R.string.interests_version)

    /**
     * Built on first read, so the component and initializer are created then, using the context
     * captured from the constructor.
     */
    override val components: Array<ComponentBundle<out AppComponent>> by lazy {
        arrayOf(
            ComponentBundle(InterestsComponent::class, InterestsComponent(context, product), InterestsInitializer(context, product))
        )
    }

    override fun getDataSources(): Map<String, ((Cursor, CardHost, DataObject) -> DetailsItem)>? {
            try {
                // Called only to check that ActionComponent is available; the result is discarded,
                // and a thrown exception skips the map.
                product.getComponent(ActionComponent::class.java)
                // One entry keyed by the interests type's name, whose factory builds a new section
                // on each call.
                return mapOf(InterestsType.getName() to { cursor: Cursor, detailsView: CardHost, dataObject: DataObject ->
                    ActionDetailSection(InterestsType, cursor, detailsView, dataObject)
                })

            } catch (ex: IllegalArgumentException) {
                Logger.logError("InterestsModule", "Error getting ActionComponent", ex)
            } catch (ex: ClassNotFoundException) {
                Logger.warning("InterestsModule", "Unable to register interests with the ActionComponent")
            }

            // Reached only after a caught exception, so callers get no data sources.
            return null
        }

    companion object
}
