/*
 * Compose layouts for a discover section in its collapsed form. One is a padded, coloured column
 * with a header, the caller's content and an optional footer link. The other is a loading variant
 * that shows only the title over an indicator. fadeContentTransform supplies the cross-fade, run
 * in and out at the same time, for swapping between such states. The footer passes the section's
 * deep link back through onShowMore, so navigation stays with the caller.
 */
package app.discover.view

import android.net.Uri
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.TextUnit
import app.discover.R
import app.discover.sections.SectionHeader
import app.discover.state2.fontDimensionResource

/** How a discover card changes between its load states: the old content fades into the new. */
fun fadeContentTransform(): ContentTransform = fadeIn() togetherWith fadeOut()

/**
 * A discover section in its collapsed form: a titled card holding [content], with a "show more"
 * footer that opens [deeplink] when [showMore] is set.
 */
@Composable
fun CollapsedSection(
    title: String,
    showMore: Boolean,
    deeplink: Uri,
    onShowMore: (Uri) -> Unit,
    backgroundColor: Color,
    titleColor: Color,
    linkTextColor: Color,
    linkIconColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // background is applied before padding, so the padded margin is coloured too, and the header,
    // content and footer sit inside it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(dimensionResource(R.dimen.discover_section_padding)),
    ) {
        SectionHeader(title = title, color = titleColor)
        content()
        // With showMore false no footer is composed, and deeplink and onShowMore go unused. The
        // footer's size comes from the loading-title dimension resource.
        if (showMore) {
            SectionFooter(
                text = stringResource(R.string.discover_show_more_button_title),
                color = linkTextColor,
                fontSize = fontDimensionResource(R.dimen.discover_loading_title_text_size),
                deeplink = deeplink,
                onShowMore = onShowMore,
            )
        }
    }
}

/** A collapsed section while its content loads: the title over a loading indicator. */
@Composable
fun LoadingCollapsedSection(
    title: String,
    titleColor: Color,
    backgroundColor: Color,
    titleTextSize: TextUnit,
    modifier: Modifier = Modifier,
) {
    // Unlike CollapsedSection it adds no padding and takes its title size from the caller, so the
    // loading card's inset depends on the modifier it is given.
    Column(modifier = modifier.fillMaxWidth().background(backgroundColor)) {
        Text(text = title, color = titleColor, fontSize = titleTextSize)
        LoadingIndicator()
    }
}
