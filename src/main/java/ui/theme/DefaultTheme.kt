/*
 * Resolves theme values from app resources, preferring lookups through the context and falling
 * back to plain resources. The dark-mode flag is read once at construction and selects the dark or
 * light theme resource; subclasses reuse it through isDarkMode.
 */
package ui.theme

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.content.Theme.ColorLookup
import app.content.Theme.DrawableLookup
import app.resources.BooleanResources
import app.resources.ColorResources
import app.resources.DrawableResources
import app.resources.IntegerResources
import app.resources.ThemeResources

open class DefaultTheme(protected val context: Context) : Theme() {

    private val darkMode = context.resources.getBoolean(BooleanResources.DARK_MODE)

    override fun backgroundDrawable(): Drawable? {
        // When the drawable lookup builds nothing, a solid drawable of the background colour is
        // returned instead.
        return DrawableLookup.of(context)
                .withResId(DrawableResources.BACKGROUND_DRAWABLE)
                .build()
                ?: ColorDrawable(ContextCompat.getColor(context, ColorResources.BACKGROUND_COLOR))
    }

    override fun titleColor(): Int {
        val titleColor = ColorResources.TITLE_COLOR
        // A null lookup falls back to the colour resource itself, so unlike statusBarColor this
        // always returns a value.
        return ColorLookup.of(context).withResId(titleColor).resolve()
                ?: ContextCompat.getColor(context, titleColor)
    }

    override fun fontRes(): Int {
        return context.resources.getInteger(IntegerResources.FONT_RES)
    }

    override fun statusBarColor(): Int? {
        return ColorLookup.of(context)
                .withResId(ColorResources.STATUS_BAR_COLOR)
                .resolve()
    }

    override fun themeRes(): Int {
        return if (darkMode) ThemeResources.DARK else ThemeResources.LIGHT
    }

    protected fun isDarkMode() = darkMode
}
