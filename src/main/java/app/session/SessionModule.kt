/*
 * Registers a bound session component's syncRepository as a provider with both the schedule app
 * component and the screen app component.
 */
package app.session

import app.component.ComponentModule
import app.extensions.getAppComponent2
import app.schedule.ScheduleAppComponent
import app.screens2.ScreenComponent
import com.pritelor.core.model.ProductCore

/**
 * @see SessionComponent
 */
internal open class SessionModule(
    private val product: ProductCore
) : ComponentModule<SessionComponentApi>() {

    /**
     * Each provider is a lambda, so it reads component.syncRepository when it is invoked, not at
     * binding time.
     */
    override fun bindComponent(component: SessionComponentApi) {
        product.getAppComponent2(ScheduleAppComponent::class).addComponentProvider { component.syncRepository }
        product.getAppComponent2(ScreenComponent::class).addComponentProvider { component.syncRepository }
    }
}
