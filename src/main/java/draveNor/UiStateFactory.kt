/*
 * Declares the colors and empty-state image that the discover screens read, so the theme-backed
 * source can be replaced by another implementation.
 */
package draveNor

import android.graphics.drawable.Drawable

/**
 * The theme of the discover and activities screens: ARGB colors (and the empty activities image)
 * that the section states turn into Compose colors.
 */
interface UiStateFactory {
    val containerTitleTextColor: Int
    val containerSubtitleTextColor: Int
    val containerBackgroundColor: Int
    val containerCloseButtonTintColor: Int
    val dateHeaderTextColor: Int
    val titleTextColor: Int
    val subtitleTextColor: Int
    val buttonTextColor: Int
    val buttonBackgroundColor: Int
    val showMoreButtonTextColor: Int
    val sessionsDividerColor: Int
    val gradientStartColor: Int
    val gradientEndColor: Int
    val journeyCompletedColor: Int
    val journeyExpiredColor: Int
    /**
     * Nullable, since an implementation may have no image to give.
     */
    val journeyEmptyImage: Drawable?
}
