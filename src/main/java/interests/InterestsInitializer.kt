/*
 * Registers the component's interests feature with the action registry when the component is
 * initialized, logging instead of failing when that cannot be done.
 */
package interests

import android.content.Context
import app.actions.ActionComponent
import app.component.ComponentInitializer
import app.util.Logger
import com.pritelor.core.model.ProductCore

/**
 * Initializes the [InterestsComponent] by registering its actions with the ActionComponent.
 */
class InterestsInitializer internal constructor(
    private val context: Context,
    private val product: ProductCore
) : ComponentInitializer<InterestsComponent>() {

    override fun initialize(component: InterestsComponent) {
        try {
            val actions = product.getComponent(ActionComponent::class.java)
            actions.actionRegistry.register(component.actions)
        } catch (error: IllegalArgumentException) {
            Logger.logError("InterestsLazyInit", "Error getting ActionComponent", error)
        } catch (ex: ClassNotFoundException) {
            Logger.warning("InterestsLazyInit", "Unable to register interests with the ActionComponent")
        }
    }

    companion object
}
