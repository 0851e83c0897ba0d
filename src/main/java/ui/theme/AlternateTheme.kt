/*
 * Variant of DefaultTheme that only swaps the theme resource, choosing the alternate dark or light
 * style by the dark-mode flag.
 */
package ui.theme

import androidx.appcompat.app.AppCompatActivity
import app.resources.ThemeResources

open class AlternateTheme(activity: AppCompatActivity) : DefaultTheme(activity) {
    override fun themeRes(): Int {
        return if (isDarkMode()) ThemeResources.ALTERNATE_DARK else ThemeResources.ALTERNATE_LIGHT
    }
}
