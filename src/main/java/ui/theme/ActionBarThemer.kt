/*
 * Paints the support action bar with the theme's background drawable; nothing happens when the
 * activity has no support action bar.
 */
package ui.theme

import androidx.appcompat.app.AppCompatActivity
import app.callback.PairCallback

class ActionBarThemer : PairCallback<AppCompatActivity, Theme> {
    override fun accept(themeable: AppCompatActivity, theme: Theme) {
        themeable.supportActionBar?.setBackgroundDrawable(theme.backgroundDrawable())
    }
}
