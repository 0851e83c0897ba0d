/*
 * Saves a theme version string and reads it back as a Result.
 */
package theming2

import io.reactivex.Completable
import io.reactivex.Single

interface ThemeRepository {

    fun saveVersion(version: String): Completable

    fun observeVersion(): Single<Result<String>>
}
