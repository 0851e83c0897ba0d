/*
 * Variant of DefaultTheme that only swaps the theme resource, choosing the inverted dark or light
 * style by the dark-mode flag.
 */
package ui.theme

import androidx.appcompat.app.AppCompatActivity
import app.resources.ThemeResources

open class InvertedTheme(activity: AppCompatActivity) : DefaultTheme(activity) {
    override fun themeRes(): Int {
        return if (isDarkMode()) ThemeResources.INVERTED_DARK else ThemeResources.INVERTED_LIGHT
    }
}
