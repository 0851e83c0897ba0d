/*
 * Supplies a new RichPushMessageFragment each time the rich push route asks.
 */
package app.ui.notify

import push.richpush.RichPushMessageRoute

class ComponentFactory : RichPushMessageRoute() {

    override fun createFragment(): RichPushMessageFragment {
        return RichPushMessageFragment()
    }
}
