package app.registration

import app.component.ComponentInitializer
import registration2.RemoteRegistrationSource as RegistrationService
import com.pritelor.core.model.ProductCore

open class RegistrationInjector(product: ProductCore, registrationServiceProvider: () -> RegistrationService) : ComponentInitializer<RegistrationComponent>() {
    private val product: ProductCore = product
    private val registrationServiceProvider: () -> RegistrationService = registrationServiceProvider

    override fun initialize(component: RegistrationComponent) {
        // Set RegistrationService provider
        component.setRegistrationServiceProvider(registrationServiceProvider)

        // Add Handlers to the Action Handlers registry
        RegistrationModule.getActionComponent(product)?.actionRegistry?.register(component.createNotifications())

        //Push Tag Component
        component.getScheduleComponent()?.subscribe()
    }
}
