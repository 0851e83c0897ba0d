/*
 * Abstract push page at the path /richpushmessage, shown in the drawer with a tab menu item;
 * initialize does nothing.
 */
package push.richpush

import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory

/**
 * Screen for push UI implementation
 *
 * @see screens.Screen
 */
abstract class RichPushMessageRoute : PushPage {

    companion object {}

    override fun initialize() {}

    override val path: String
        get() = "/richpushmessage"

    override val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY
}
