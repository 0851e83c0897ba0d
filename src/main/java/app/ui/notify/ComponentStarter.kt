package app.ui.notify

import app.component.ComponentInitializer
import features.AccountProvider

/**
 * Starts the push opt-in and subscribes the push tag manager, if there is one.
 */
class ComponentStarter : ComponentInitializer<AccountProvider>() {

    override fun initialize(component: AccountProvider) {
        component.stateStore.start()
        // analytics (the push tag manager) may be null, in which case only the opt-in is started.
        component.analytics?.subscribe()
    }



}
