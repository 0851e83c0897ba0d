/*
 * Implements InterestsApi by requesting a remote favorites sync and suspending until its callback
 * reports back; the interest argument itself is not used. The default providers return the
 * singletons and can be swapped.
 */
package app.interests2

import app.adapter.BooleanCallback
import app.sync.AttendeeSyncManager
import app.sync.FavoriteSyncApi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/*
 * Communicates with the remote favorites sync to determine if an Interest is set.
 *
 */
class RemoteInterestsApi(
        private val attendeeApiProvider: () -> AttendeeSyncManager = { AttendeeSyncManager.getInstance() },
        private val faveSyncApiProvider: () -> FavoriteSyncApi = { FavoriteSyncApi.getInstance() }
) : InterestsApi {

  override suspend fun updateInterest(interest: Interest): Boolean {
    return awaitFaveSync()
  }

  suspend fun awaitFaveSync(): Boolean {
    // Without a sync token, no request is made and the result is false.
    if (attendeeApiProvider().hasSyncToken()) {
      return suspendCoroutine { continuation ->
        faveSyncApiProvider().requestSync(
            object: BooleanCallback {
              override fun onResult(b: Boolean?) {
                // A null callback result counts as false.
                continuation.resume(b == true)
              }
            }
        )}
    }

    return false
  }
}
