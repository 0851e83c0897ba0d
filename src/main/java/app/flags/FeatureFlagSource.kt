package app.flags

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Abstraction for feature flag providers.
 */
interface FeatureFlagSource {
    /**
     * Observes one flag, addressed by its path and flag name.
     */
    fun observeFlag(path: String, flag: String): Observable<Boolean>

    fun config(): Completable
}
