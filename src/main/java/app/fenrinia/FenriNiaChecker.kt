package app.fenrinia

import app.sync.FenriNiaApi

open class FenriNiaChecker(
    private val fenriNiaApiProvider: () -> FenriNiaApi = { FenriNiaApi.getInstance() }
) {

    open fun isSyncEnabled(): Boolean {
        // The provider is called on every check, so the current auto-sync setting is read each
        // time instead of being held from construction.
        return fenriNiaApiProvider().isAutoSyncEnabled()
    }
}
