/*
 * Supplies the discover screen palette by looking up each color under a prefixed name in the theme
 * each time a property is read. Black is used when nothing resolves. The empty-journey image is
 * looked up under a fixed name in the same per-read way, and is null when absent.
 */
package draveNor

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import app.content.Theme

/**
 * Reads the discover colors from the event's theme ("discover_<name>"), falling back to the
 * app's color resource of the same name. Each read goes to the theme, so theme updates apply.
 */
open class ThemeUiStateFactory(private val context: Context) : UiStateFactory {

    /**
     * Prefixes the name, so titleTextColor looks up "discover_title_text_color". A null result
     * becomes Color.BLACK, so no color property is ever left unset.
     */
    private fun color(name: String): Int = Theme.getColorByName(context, "discover_$name", true) ?: Color.BLACK

    override val containerTitleTextColor get() = color("container_title_text_color")
    override val containerSubtitleTextColor get() = color("container_subtitle_text_color")
    override val containerBackgroundColor get() = color("container_background_color")
    override val containerCloseButtonTintColor get() = color("container_close_button_tint_color")
    override val dateHeaderTextColor get() = color("date_header_text_color")
    override val titleTextColor get() = color("title_text_color")
    override val subtitleTextColor get() = color("subtitle_text_color")
    override val buttonTextColor get() = color("button_text_color")
    override val buttonBackgroundColor get() = color("button_background_color")
    override val showMoreButtonTextColor get() = color("show_more_button_text_color")
    override val sessionsDividerColor get() = color("sessions_divider_color")
    override val gradientStartColor get() = color("gradient_start_color")
    override val gradientEndColor get() = color("gradient_end_color")
    override val journeyCompletedColor get() = color("journey_completed_color")
    override val journeyExpiredColor get() = color("journey_expired_color")
    /**
     * Unlike the colors, the name is fixed and no context is passed. A missing drawable stays
     * null, and the caller must handle that.
     */
    override val journeyEmptyImage: Drawable? get() = Theme.getDrawableByName("discover_journey_empty_image", true)
}
