package app.ui.notify

import app.component.ComponentHandler
import provider.AccountProvider

/**
 * Starts the push opt-in and subscribes the push tag manager, if there is one.
 */
class ComponentStarter : ComponentHandler<AccountProvider>() {

    override fun handle(component: AccountProvider) {
        component.evnoNo().start()
        // pushTagManager() may return null, in which case only the opt-in is started.
        component.pushTagManager()?.subscribe()
    }



}
