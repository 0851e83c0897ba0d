/*
 * Gathers dimension resource ids, not pixel values, for the date header and the empty view;
 * callers still resolve them through resources.
 */
package app.discover.res

import app.discover.R

/**
 * Dimensions of the discover screen's texts.
 */
object DiscoverDimens {
    val dateHeaderFontSize = R.dimen.discover_date_text_size
    val emptyViewTitleFontSize = R.dimen.empty_view_title_text_size
    val emptyViewSubtitleFontSize = R.dimen.empty_view_subtitle_text_size
    val emptyViewHorizontalPadding = R.dimen.empty_view_horizontal_padding
}
