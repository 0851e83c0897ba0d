/*
 * Chains three collaborators: ThemeRepository holds the version hash, ThemeDataSource fetches, and
 * ThemeValueStore holds the values. The final read always comes from ThemeValueStore, never
 * straight from the fetch result.
 */
package app.product

import app.theme.data.ThemeDataSource
import app.theme.data.ThemeResult
import app.theme.model.ThemeKey
import io.reactivex.Completable
import io.reactivex.Maybe
import theming2.ThemeRepository
import theming2.ThemeValueStore

/**
 * Fetches a feature's theme with the stored version hash, stores new values and the new version,
 * then gives the stored values of the feature (empty when none are stored). A failed fetch keeps
 * the stored values.
 */
open class ProductUseCase(
    private val dataSource: ThemeDataSource,
    private val valueStore: ThemeValueStore,
    private val versionStore: ThemeRepository
) {
    /**
     * Values are saved before the version, so a failure between the two saves keeps the old hash
     * and the next call sends it again. onErrorComplete swallows errors from the version read, the
     * fetch and both saves alike, and loadValues still runs. An empty stored map becomes null
     * through takeIf, so the Maybe completes without a value.
     */
    open fun execute(feature: String): Maybe<Map<ThemeKey, String>> =
        versionStore.observeVersion()
            .flatMapObservable { version -> dataSource.fetchTheme(feature, version.getOrNull()) }
            .flatMapCompletable { result ->
                when (result) {
                    is ThemeResult.Success -> Completable.fromAction { valueStore.saveValues(result.themeValues) }
                        .andThen(versionStore.saveVersion(result.versionHash))
                }
            }
            .onErrorComplete()
            .andThen(Maybe.fromCallable { valueStore.loadValues(feature).takeIf { it.isNotEmpty() } })
}
