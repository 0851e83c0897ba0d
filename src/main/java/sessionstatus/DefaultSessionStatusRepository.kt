/*
 * Keeps locally stored session statuses refreshed from a remote service and serves them to callers
 * as Rx observables. Every refresh request goes to one lazily created actor, which runs
 * fetchRemote for one request at a time, so fetches never overlap. Requests come from
 * construction, from each getStatuses call, from updateSessionStatuses and from attendee sync
 * completion events. fetchRemote returns early unless the proxy feature is on and either the
 * schedule database version has risen or the update interval has passed.
 */
package sessionstatus

import com.squareup.otto.Subscribe
import app.bus.EventBus
import app.extensions.getAppComponent
import app.session.SessionComponentApi
import app.session.SessionConfig
import app.sync.AttendeeSyncManager
import app.sync.SyncPrefs
import app.util.logDebug
import app.util.logError
import app.util.runOnMainThread
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ProductCore
import io.reactivex.Observable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.rxObservable

open class DefaultSessionStatusRepository(private val product: ProductCore,
                                          private val localSource: SessionStatusLocalSource,
                                          private val coroutineScope: CoroutineScope) : SessionStatusRepository {

    private val exceptionHandler: CoroutineExceptionHandler = SyncExceptionHandler()
    /**
     * Lazy so that one actor is shared by all requests; createRemoteActor is open, so a subclass
     * can supply another channel.
     */
    private val remoteActor: SendChannel<SyncRequest> by lazy { createRemoteActor() }

    init {
        runOnMainThread {
            EventBus.register(this@DefaultSessionStatusRepository)
            coroutineScope.launch(exceptionHandler) { remoteActor.send(SyncRequest()) }
        }
    }

    /**
     * The refresh is only launched, not awaited, and the local load runs when the observable is
     * subscribed, so one emission may show data from before or after that fetch.
     */
    override fun getStatuses(ids: List<ObjectIdentifier>): Observable<List<Pair<ObjectIdentifier, String?>>> {
        updateSessionStatuses()
        return rxObservable {
            send(localSource.loadStatuses(ids))
        }
    }

    override fun updateSessionStatuses() {
        coroutineScope.launch(exceptionHandler) { remoteActor.send(SyncRequest()) }
    }

    protected suspend fun fetchRemote() {
        if (!shouldFetchRemote2()) return
        try {
            // Stored statuses are cleared before the remote fetch.
            localSource.saveStatuses(listOf())
            val remote = product.getAppComponent<SessionComponentApi>().sessionStatus
            if (remote == null) {
                logError(TAG, "shouldFetchRemote() returned true but no SessionStatusService found")
                return
            }
            val statuses = remote.fetchSessionStatuses()
            localSource.saveStatuses(statuses)
            // The time and database version are written only after a successful save, so a failed
            // fetch leaves them unchanged and the next request tries again.
            SyncPrefs.putPreference(KEY_LAST_SYNC, System.currentTimeMillis())
            SyncPrefs.putPreference(KEY_LAST_SYNC_DB_VERSION,
                                    product.getComponent(AppInfoProvider::class.java).buildAppInfo().scheduleDatabaseVersion)
        } catch (e: Exception) {
            logDebug(TAG, "Caught exception during remote fetch", e)
        }
    }

    private fun shouldFetchRemote2 (): Boolean {
        val config = SessionConfig()
        if (!config.isProxyUsingSessionStatus) return false
        // The defaults make an install that has never synced fetch at once, unless the app reports
        // a version below -1.
        val lastSync = SyncPrefs.getPreference(KEY_LAST_SYNC, 0L) as Long
        val lastSyncDbVersion = SyncPrefs.getPreference(KEY_LAST_SYNC_DB_VERSION, -1) as Int
        if (lastSyncDbVersion < product.getComponent(AppInfoProvider::class.java).buildAppInfo().scheduleDatabaseVersion) {
            return true
        }
        // The interval is taken as seconds: with 300 and a last sync at 1,000,000 ms, a fetch
        // happens once the time reaches 1,300,000 ms.
        return (lastSync + (config.proxySessionStatusUpdateInterval * 1000)) <= System.currentTimeMillis()
    }

    protected class SyncRequest {
        /**
         * Lets a sender await the fetch result; the callers in this class do not await it.
         */
        val ack = CompletableDeferred<Boolean>()
    }

    // Handles sync requests one at a time and acknowledges each once its fetch is done.
    protected open fun createRemoteActor(): SendChannel<SyncRequest> = coroutineScope.actor {
        for (request in channel) {
            try {
                fetchRemote()
                request.ack.complete(true)
            } catch (err: Throwable) {
                request.ack.completeExceptionally(err)
            }
        }
    }

    private class SyncExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logDebug(TAG, "Caught exception during background sync: ${exception.message}")
        }
    }

    @Subscribe
    fun onAttendeeSyncAllData(syncAllData: AttendeeSyncManager.SyncCompletedEvent) {
        updateSessionStatuses()
    }

    companion object {
        private const val TAG = "DefaultSessionStatusRepository"
        private const val KEY_LAST_SYNC = "proxy_session_status_last_sync"
        private const val KEY_LAST_SYNC_DB_VERSION = "proxy_session_status_sync_db_version"
    }
}
