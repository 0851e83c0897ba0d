/*
 * Stores the theme version under one fixed preference key in the secondary store. Both Rx sources
 * are created lazily, so the store is read or written only when subscribed.
 */
package theming2

import com.pritelor.core.model.ServiceLocator as PreferenceHelper
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter

class ThemeVersionStore(
    private val preferenceHelper: PreferenceHelper
) : ThemeRepository {
    /**
     * stores the version in the preferences
     */
    override fun saveVersion(version: String) : Completable =
        Completable.create { emitter ->

            storeVersion(version, emitter)
        }

    override fun observeVersion(): Single<Result<String>> =
        Single.create { emitter ->
            emitStoredVersion(emitter)
        }

    private fun emitStoredVersion(
        emitter: SingleEmitter<Result<String>>
    ) {
        val version = preferenceHelper.getSecondaryStore().getString(KEY_VERSION, null)

        // A missing key makes checkNotNull throw inside runCatching, so the Single emits a
        // Result.failure value instead of an error signal.
        emitter.onSuccess(runCatching { checkNotNull(version) })
    }

    private fun storeVersion(
        version: String,
        emitter: CompletableEmitter
    ) {
        preferenceHelper.getSecondaryStore().putString(KEY_VERSION, version)
        // onComplete is reached only after putString returns; an exception thrown earlier escapes
        // the create block and RxJava signals it as an error.
        emitter.onComplete()
    }

    companion object {
        const val KEY_VERSION = "com.pritelor.ui.theming.data.version"
    }

}
