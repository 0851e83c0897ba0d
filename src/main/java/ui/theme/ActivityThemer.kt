/*
 * Applies a Theme to an AppCompat activity. Construction sets the theme resource, setTitle styles
 * the action bar title with the theme's font and title colour, and applyThemers runs each supplied
 * callback against the activity and theme. The secondary constructor supplies DefaultTheme with
 * the action bar and status bar themers.
 */
package ui.theme

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import app.callback.PairCallback
import app.util.CustomFontManager

open class ActivityThemer(
        private val activity: AppCompatActivity,
        private val theme: Theme,
        private vararg val themers: PairCallback<in AppCompatActivity, in Theme>) {

    private val styler = CustomFontManager.getInstance(activity.applicationContext)

    constructor(activity: AppCompatActivity) : this(
            activity = activity,
            theme = DefaultTheme(activity),
            themers = *arrayOf(ActionBarThemer(), StatusBarThemer()))

    init {
        // Runs when the object is built; on Android setTheme must happen before the content view
        // is inflated to take effect.
        activity.setTheme(theme.themeRes())
    }

    open fun setTitle(title: String) {
        activity.supportActionBar?.let { actionBar ->
            val styledText = styler.createStyledText(title, theme.fontRes())

            styledText.setSpan(
                    ForegroundColorSpan(theme.titleColor()),
                    0,
                    title.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

            actionBar.title = styledText
        }
    }

    open fun applyThemers() {
        themers.forEach { it.accept(activity, theme) }
    }
}
