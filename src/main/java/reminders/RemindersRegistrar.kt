/*
 * Registers the component's reminder source with the action registry, and silently skips this when
 * the ActionComponent or its registry is null.
 */
package reminders

import app.component.ComponentInitializer
import com.pritelor.core.model.ProductCore

class RemindersRegistrar(private val product: ProductCore) : ComponentInitializer<RemindersComponent>() {

    override fun initialize(component: RemindersComponent) {
        RemindersModule.getActionComponent(product)?.actionRegistry?.register(component.createReminderSource())
    }

}
