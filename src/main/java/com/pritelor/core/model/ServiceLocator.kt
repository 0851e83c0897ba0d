/*
 * Open class returning two preference stores, so subclasses can override either source.
 */
package com.pritelor.core.model

import app.adapter.PreferenceStore
import app.content.GlobalPrefs
import app.sync.SyncPrefs

open class ServiceLocator {

    open fun getPrimaryStore(): PreferenceStore = GlobalPrefs.getInstance()

    open fun getSecondaryStore(): PreferenceStore = SyncPrefs.getPreferences()
}
