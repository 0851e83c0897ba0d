package app.flags

import io.reactivex.Completable as b_2
import io.reactivex.Observable as r_2

/**
 * Abstraction for feature flag providers.
 */
interface FeatureFlagSource {
    /**
     * Observes one flag, addressed by its path and flag name.
     */
    fun observeFlag(path: String, flag: String): r_2<Boolean>

    fun config(): b_2
}
