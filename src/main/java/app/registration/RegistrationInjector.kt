/*
 * Wires a RegistrationComponent at startup. It sets the service provider first, since the
 * notification feature and the push tag listener both lead to the repository that needs it. It
 * then registers the notification handlers if an ActionComponent exists, and subscribes the push
 * tag listener if one was created.
 */
package app.registration

import app.component.ComponentInitializer
import registration2.RemoteRegistrationSource
import com.pritelor.core.model.ProductCore

open class RegistrationInjector(product: ProductCore, registrationServiceProvider: () -> RemoteRegistrationSource) : ComponentInitializer<RegistrationComponent>() {
    private val product: ProductCore = product
    private val registrationServiceProvider: () -> RemoteRegistrationSource = registrationServiceProvider

    override fun initialize(component: RegistrationComponent) {
        // Set RemoteRegistrationSource provider
        component.setRegistrationServiceProvider(registrationServiceProvider)

        // Add Handlers to the Action Handlers registry
        RegistrationModule.getActionComponent(product)?.actionRegistry?.register(component.createNotifications())

        //Push Tag Component
        component.getScheduleComponent()?.subscribe()
    }
}
