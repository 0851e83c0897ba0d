/*
 * Registers four link actions with the product's shared action registry when the schedule
 * component is bound. It then installs the component's default listeners and finally applies the
 * caller's configuration block.
 */
package app.schedule

import android.content.Context
import app.actions.ActionComponent
import app.component.ComponentFeature
import app.links.DocumentLinkAction
import app.links.TicketLinkAction
import app.links.UrlLinkAction
import app.links.WatchLiveAction
import com.pritelor.core.model.ProductCore

open class ScheduleComponentFeature(
    private val context: Context,
    private val product: ProductCore,
    private val block: (ScheduleAppComponent.() -> Unit) = { }
) : ComponentFeature<ScheduleAppComponent>() {
    override fun bindComponent(component: ScheduleAppComponent) {
        val actionComponent = product.getComponent(ActionComponent::class.java)
        // Each registration calls createDatabaseRepository and createSettings again instead of
        // reusing one result across the four actions.
        actionComponent.actionRegistry.register(WatchLiveAction(component.createDatabaseRepository(), context, product, component.createSettings()))
        actionComponent.actionRegistry.register(UrlLinkAction(component.createDatabaseRepository(), context, product, component.createSettings()))
        actionComponent.actionRegistry.register(TicketLinkAction(component.createDatabaseRepository(), context, product, component.createSettings()))
        actionComponent.actionRegistry.register(DocumentLinkAction(component.createDatabaseRepository(), context, product, component.createSettings()))
        component.registerDefaultListeners()
        // The block runs last, so it sees the component after the default listeners are
        // registered. The default empty lambda makes this step do nothing.
        component.apply(block)
    }

}
