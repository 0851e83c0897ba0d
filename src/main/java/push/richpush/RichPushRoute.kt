/*
 * Rich push inbox screen at /richpush: it shows PushInboxFragment, uses the badged push menu item
 * and builds the inbox view model factory from the product's AccountProvider.
 */
package push.richpush

import com.pritelor.core.model.ProductCore
import inbox2.InboxViewModelFactory
import inbox2.MessageTransformer
import features.AccountProvider
import push.inbox.ui.PushInboxFragment
import app.menudrawer.ViewHolderFactory

/**
 * Rich push inbox screen
 *
 * @param product product instance providing the push components
 * @see screens.Screen
 */
open class RichPushRoute(protected open val product: ProductCore) : PushRoute {

    companion object {}

    override fun initialize() {}

    /**
     * Looks up AccountProvider on every call and passes its screenFactory together with a new
     * MessageTransformer.
     */
    override fun createRouteModule() = with(product.getComponent(AccountProvider::class.java)) {
        InboxViewModelFactory(this.screenFactory, MessageTransformer())
    }

    override fun createFragment(): androidx.fragment.app.Fragment = PushInboxFragment()

    override val path: String
        get() = "/richpush"

    override val viewHolderFactory: ViewHolderFactory
        get() = PushMenuItemViewHolder.Factory
}
