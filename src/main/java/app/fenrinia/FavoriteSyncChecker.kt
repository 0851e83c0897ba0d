/*
 * Tells whether favorite sync runs automatically by asking a replaceable provider, which by
 * default returns the shared sync API instance.
 */
package app.fenrinia

import app.sync.FavoriteSyncApi

open class FavoriteSyncChecker(
    private val favoriteSyncApiProvider: () -> FavoriteSyncApi = { FavoriteSyncApi.getInstance() }
) {

    open fun isSyncEnabled(): Boolean {
        // The provider is called on every check, so the current auto-sync setting is read each
        // time instead of being held from construction.
        return favoriteSyncApiProvider().isAutoSyncEnabled()
    }
}
