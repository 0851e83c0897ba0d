/*
 * Sets the window's status bar colour from the theme only when the STATUS_BAR_THEMED boolean
 * resource is true and the theme returns a non-null colour; otherwise the existing colour stays.
 */
package ui.theme

import androidx.appcompat.app.AppCompatActivity
import app.callback.PairCallback
import app.resources.BooleanResources

open class StatusBarThemer : PairCallback<AppCompatActivity, Theme> {
    override fun accept(themeable: AppCompatActivity, theme: Theme) {
        val statusBarThemed = themeable.resources.getBoolean(BooleanResources.STATUS_BAR_THEMED)
        if (statusBarThemed) {
            theme.statusBarColor()?.let { themeable.window.statusBarColor = it }
        }
    }
}
