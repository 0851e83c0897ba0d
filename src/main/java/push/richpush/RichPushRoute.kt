package push.richpush

import com.pritelor.core.model.ProductCore
import inbox2.InboxViewModelFactory
import inbox2.MessageTransformer
import pushapp.AccountProvider
import push.inbox.ui.PushInboxFragment

/**
 * Rich push inbox screen
 *
 * @param product product instance providing the push components
 * @see screens.Screen
 */
open class RichPushRoute(protected open val product: ProductCore) : PushRoute {

    companion object

    override fun setup() {}

    /**
     * The push repository comes from the product's AccountProvider component.
     */
    override fun createRouteModule() = with(product.getComponent(AccountProvider::class.java)) {
        InboxViewModelFactory(this.getPushRepository(), MessageTransformer())
    }

    override fun createRenderer() = PushInboxFragment()

    /**
     * Route path for the rich push inbox.
     */
    override fun getPath() = "/richpush"

    /**
     * The menu entry uses the badged view holder that shows the message count.
     */
    override fun getScreenType() = PushMenuItemViewHolder.Factory
}
