package reminders

import app.component.ComponentRegistrar
import com.pritelor.core.model.ProductCore

class RemindersRegistrar(private val product: ProductCore) : ComponentRegistrar<RemindersComponent>() {

    override fun registerComponent(component: RemindersComponent) {
        // Registration is skipped silently when no ActionComponent can be obtained, since the
        // lookup returns null.
        RemindersModule.getActionComponent(product)?.actionRegistry.register(component.createReminderSource())
    }

}
