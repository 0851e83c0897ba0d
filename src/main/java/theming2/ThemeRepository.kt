package theming2

import reactive.Completable
import app.reactive.Single

/**
 * Persists and reads back a single theme version string.
 */
interface ThemeRepository {

    fun saveVersion(version: String): Completable

    fun observeVersion(): Single<Result<String>>
}
