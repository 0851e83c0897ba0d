package push.richpush

import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory

/**
 * Screen for push UI implementation
 *
 * @see screens.Screen
 */
abstract class RichPushMessageRoute : PushPage {

    companion object

    override fun setup() {}

    /**
     * Route path for a single rich push message.
     */
    override fun getPath() = "/richpushmessage"

    /**
     * Shown in the menu as a plain tab item, without a count badge.
     */
    override fun getScreenType(): ViewHolderFactory = TabMenuItemVH.FACTORY
}
