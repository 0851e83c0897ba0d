/*
 * Shows the push message count as a badge on a drawer menu item. The companion factory fetches the
 * AccountProvider from ProductCore and inflates the item layout. Each bind asks the screen factory
 * for a new count provider and subscribes to its messageCount, delivering values on the main
 * thread to emitBadgeCount. unbind clears that subscription, so bind and unbind must alternate, or
 * every extra bind leaves one more live subscription.
 */
package push.richpush

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritelor.core.model.ProductCore
import app.util.Logger
import app.menudrawer.BadgedMenuItemViewHolder
import app.menudrawer.MenuItemViewHolder
import app.menudrawer.ViewHolderFactory
import app.drawer.DrawerMenuElement
import app.navmenu.MenuDrawerTheme
import features.AccountProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.resources.ResourceIds

/**
 * Menu item view holder showing the push message count as a badge
 *
 * @param view item view
 * @param pushAppComponent [AccountProvider] providing the push message count
 */
class PushMenuItemViewHolder(view: View, private val pushAppComponent: AccountProvider) :
        BadgedMenuItemViewHolder(view) {

    companion object Factory : ViewHolderFactory {

        override fun create(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolder {
            val pushAppComponent = ProductCore
                    .getInstance()
                    .getComponent(AccountProvider::class.java)
            return PushMenuItemViewHolder(
                inflater.inflate(ResourceIds.pushMenuItemLayout, group, false),
                pushAppComponent
            )
        }
    }

    private val disposables = CompositeDisposable()
    private val tag = "PushMenuItemVH"

    override fun bind(menuItem: DrawerMenuElement, theme: MenuDrawerTheme) {
        super.bind(menuItem, theme)

        observeCount()
    }

    override fun unbind() {
        super.unbind()

        // clear rather than dispose keeps the container usable, so a recycled holder can subscribe
        // again on its next bind.
        disposables.clear()
    }

    override fun getLogTag(): String {
        return tag
    }

    private fun observeCount() {
        // An error is only logged; it ends the stream, so the badge stays at its last count until
        // the holder is bound again.
        disposables.add(
            pushAppComponent
                .screenFactory
                .createPushInfo()
                .messageCount
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { super.emitBadgeCount(it) },
                    { Logger.debug(getLogTag(), it.message) }
                )
        )
    }
}
