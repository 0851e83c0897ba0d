/*
 * Exposes sponsorship data as a replaying stream that is fed from local storage first and from a
 * remote source afterwards. The first observeSponsorship call subscribes to app info updates, and
 * each new event code makes sendSponsorships read the local copy, publish it and then call
 * checkRemote. checkRemote syncs only once the stored expiry time has passed; it saves the remote
 * result locally, reads it back and publishes it. lastSyncMillis holds that expiry time and is
 * shared by both paths. Exceptions in either coroutine are logged by its handler and not rethrown.
 */
package sponsorship3

import app.lookup.RemoteSponsorshipSource
import app.util.Logger
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import sponsorship4.SponsorshipSource
import sponsorship5.SponsorshipData
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class DefaultSponsorshipRepository(
    protected val remoteSource: RemoteSponsorshipSource,
    protected val localSource: SponsorshipSource,
    private val coroutineScope: CoroutineScope,
    private val appInfoProvider: AppInfoProvider
): SponsorshipRepository {

    /**
     * Replays the latest sponsorship to each new subscriber; it stays empty until the first local
     * or remote load finishes.
     */
    protected val sponsorshipSubject: BehaviorSubject<SponsorshipData> = BehaviorSubject.create()
    /**
     * Holds the expiry time in epoch millis, not the time of the last sync; starting at 0 lets the
     * first check always go remote.
     */
    protected val lastSyncMillis = AtomicLong(0)
    private val disposables = CompositeDisposable()

    override fun observeSponsorship(): Observable<SponsorshipData> {

        // Before any value exists, app info drives the first load; once a value exists, a call
        // only triggers a remote check.
        if (!sponsorshipSubject.hasValue()) {
            disposables.add(
                appInfoProvider.getAppInfoStream()
                .distinctUntilChanged { it: AppInfo -> getAppKey(it) }
                .subscribe { onAppInfo(this, it) }
            )
        } else {
            checkRemote()
        }

        return sponsorshipSubject.hide()
    }

    protected open fun checkRemote() {

        // Example: if the expiry is 1000 and the current time is 999, no sync runs; at 1001 a sync
        // runs.
        if (lastSyncMillis.get() < System.currentTimeMillis()) {
            coroutineScope.launch(SyncExceptionHandler()) {

                // A null remote result ends the coroutine, leaving the expiry, local store and
                // subject unchanged.
                val remote = remoteSource.load() ?: return@launch

                lastSyncMillis.set(remote.expires)
                localSource.saveSponsorship(remote)

                // Reads back from local storage so subscribers receive what was stored rather than
                // the raw remote object.
                val local = localSource.getSponsorship()
                sponsorshipSubject.onNext(local)
            }
        }
    }

    protected open fun sendSponsorships() {
        coroutineScope.launch(PrefsExceptionHandler()) {
            val sponsorship = localSource.getSponsorship()

            // The expiry is set from the local copy before checkRemote runs, so the remote call is
            // skipped while local data is unexpired.
            lastSyncMillis.set(sponsorship.expires)
            sponsorshipSubject.onNext(sponsorship)

            checkRemote()
        }
    }

    companion object {

        // Key taken from the app info's event code
        private fun getAppKey(appInfo: AppInfo): String {
            val eventCode = appInfo.eventCode

            // A null event code maps to an empty string, so null and "" count as the same key.
            return eventCode.orEmpty()
        }

        private fun onAppInfo(repository: DefaultSponsorshipRepository, appInfo: AppInfo) {
           repository.sendSponsorships()
        }
    }

    /**
     * Logs exceptions thrown during the background sync.
     */
    private class SyncExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.debug("DefaultSponsorshipRepository", "Caught exception during background sync: ${exception.message}")
        }
    }

    /**
     * Logs and swallows exceptions thrown while loading sponsorships from prefs.
     */
    private class PrefsExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.debug("DefaultSponsorshipRepository", "Caught exception retrieving sponsorships from prefs: ${exception.message}")
        }
    }

}
