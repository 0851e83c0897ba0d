/*
 * Supplies the push factory's config source as a LocalDataDelegate wrapping a new
 * InboxMessageSource on each call.
 */
package app.config

import app.localdata.LocalDataDelegate
import app.localdata.LocalDataSource
import inbox.InboxMessageSource
import push.richpush.AbstractPushFactory

open class ShareModule : AbstractPushFactory() {
	override fun createPushConfig(): LocalDataSource {
		return LocalDataDelegate(InboxMessageSource())
	}
}
