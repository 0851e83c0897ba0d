/*
 * Registers the push module with the component system by reporting a fixed module name, a version
 * string taken from resources, one bundle binding AccountProvider, and two screen bundles. Each
 * property is a getter, so every read builds new arrays, bundles and factory instances.
 */
package features

import android.content.Context
import com.pritelor.core.model.ProductCore
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import feature.Screen
import app.ui.notify.ComponentFactory
import app.ui.notify.ComponentStarter
import app.ui.notify.ServiceLocator
import resources.R
import push.richpush.PushPage
import push.richpush.PushRoute
import push.richpush.RichPushRoute

class PushComponentProvider(
    context: Context,
    product: ProductCore
) : ComponentSource {

    private val appContext = context
    private val product = product
    /**
     * Read once at construction, so later resource changes do not alter productVersion.
     */
    private val versionName = context.getString(R.string.product_version)

    override val productVersion: String
        get() = versionName

    override val moduleName: String get() = "Push"

    override val components: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(AccountProvider::class,
                ServiceLocator(),
                ComponentStarter()),
        )

    /**
     * Only the PushRoute bundle uses the product given to the constructor.
     */
    override val featureComponents: Array<ComponentBundle<out Screen>>
        get() = arrayOf(
            ComponentBundle(PushRoute::class,
                RichPushRoute(product)
            ),
            ComponentBundle(PushPage::class,
                ComponentFactory()
            )
        )

}
