/*
 * Declares what the push feature expects from the app: a screen factory, settings and a state
 * store, plus a tag service and tag manager that default to null.
 */
package features

import app.component.AppComponent
import app.push.PushConfig
import app.evnono.PushService
import app.pushtags2.PushTagManager
import app.pushtags2.PushTagService
import push.richpush.PushFeatureFactory

interface AccountProvider : AppComponent {

    val screenFactory: PushFeatureFactory
    val featureFlags: PushTagService?
        get() = null
    val settings: PushConfig
    val analytics: PushTagManager? get() = null
    val stateStore: PushService
}
