/*
 * Inverted theme that colors the toolbar title, background and status bar from the given color
 * resource ids. The title and status bar colors are first resolved through Theme.ColorLookup. The
 * title falls back to the raw resource color, while the status bar color may stay null. The
 * background always uses the raw resource color.
 */
package app.nav

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.content.Theme
import com.pritelor.core.activity.NavActivity
import ui.theme.InvertedTheme

internal class ToolbarStyle(
    activity: NavActivity,
    private val backgroundColorRes: Int,
    private val textColorRes: Int,
    val showToolBarStyle: Boolean
) :
    InvertedTheme(activity) {
    override fun titleColor(): Int {
        return Theme.ColorLookup.of(context).withResId(textColorRes).resolve()
            ?: ContextCompat.getColor(context, textColorRes)
    }

    override fun backgroundDrawable(): Drawable? {
        return ColorDrawable(ContextCompat.getColor(context, backgroundColorRes))
    }

    override fun statusBarColor(): Int? {
        return Theme.ColorLookup.of(context).withResId(backgroundColorRes).resolve()
    }
}
