/*
 * Refreshes remote recommendations for every configured source, but only when the attendee state
 * is true and a stored expiry timestamp has passed. Each source is fetched in its own IO
 * coroutine, and sync suspends until all of them finish. Before each fetch, the expiry is pushed
 * forward by the configured sync delay, so calls made in the meantime skip the refresh. If any
 * fetch throws, the expiry is reset to zero so the next call retries, and a recorded error is
 * rethrown.
 */
package app.recommendations

import app.content.PreferenceStore
import kotlinx.coroutines.rx2.awaitFirstOrDefault
import app.recommendations2.RecommendationObjectType
import app.recommendations2.RecommendationsRepository
import app.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import recommendation.app.RecommendationConfig
import java.util.concurrent.TimeUnit

internal class DefaultSyncRecommendationsUseCase(
    private val config: RecommendationConfig,
    private val repository: RecommendationsRepository
) : SyncUseCase {

    override suspend fun sync(provider: AttendeeStatusProvider) {
        // An empty state stream counts as false, so nothing is synced and no error is thrown.
        if (!provider.observeState().awaitFirstOrDefault(false)) return

        var remoteError: Throwable? = null

        if (isCacheExpired()) {
            // cache expired lets update recommendations from repo
            config.getSources()
                .map { dto ->
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            extendCacheExpiry()
                            repository.getRecommendationsRemote(
                                id = dto.source,
                                objectTypes = listOf<RecommendationObjectType>(
                                    RecommendationObjectType(
                                        type = dto.type,
                                        subtype = dto.subtype
                                    )
                                ),
                            )
                        } catch (e: Exception) {
                            // Failures are collected here instead of cancelling the other fetches;
                            // every launched job still runs to completion.
                            remoteError = e
                        }
                    }
                }
                .joinAll()
        }else{
            Logger.debug(TAG, "syncRecommendations: Cache hasn't expired yet, skipping recommendations call for CONFIG_recommendation_sync")
        }

        // This runs only after joinAll, so every fetch has ended before the expiry is cleared and
        // the error surfaces to the caller.
        remoteError?.let {
            clearCacheExpiry()
            throw it
        }

    }

    /**
     * Stores now plus getSyncDelay() seconds; for example, a delay of 300 at now = 1,000,000 ms
     * stores 1,300,000 ms.
     */
    private fun extendCacheExpiry() {
        PreferenceStore.getDefault().putLong(
            CACHE_TIMESTAMP_KEY,
            System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(config.getSyncDelay())
        )
    }

    private fun clearCacheExpiry() {
        PreferenceStore.getDefault().putLong(CACHE_TIMESTAMP_KEY, 0L)
    }

    private fun isCacheExpired(): Boolean {
        val timestamp = System.currentTimeMillis()
        val storedTimestamp =
            PreferenceStore.getDefault().getLong(CACHE_TIMESTAMP_KEY, 0L)
        // A missing key reads as 0, as does one cleared by clearCacheExpiry, so that call counts
        // as expired: any current time is >= 0.
        return timestamp >= storedTimestamp
    }

    companion object {
        private const val TAG = "DefaultSyncRecommendationsUseCase"
        private const val CACHE_TIMESTAMP_KEY = "com.pritelor.recommendations.cache.timestamp"
    }
}
