/*
 * Theme fetch result: Success carries the flattened values and the version hash.
 */
package app.theme.data

import app.theme.model.ThemeKey

sealed class ThemeResult {
    data class Success(val themeValues: Map<ThemeKey, String>, val versionHash: String) : ThemeResult()
}
