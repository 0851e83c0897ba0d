/*
 * Contract for fetching a feature's theme, given an optional earlier version hash.
 */
package app.theme.data

import io.reactivex.Observable

interface ThemeDataSource {

    fun fetchTheme(feature: String, versionHash: String?): Observable<ThemeResult>

}
