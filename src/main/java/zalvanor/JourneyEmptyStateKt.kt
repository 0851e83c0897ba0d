/*
 * Draws the empty state of the journey section as a card. JourneyEmptyState loads the section's
 * placeholder image into a painter and reads every text and colour, then passes plain values to
 * emptyStateContent. That function stacks a header, the icon, the title, the subtitle and, when
 * showMoreInfo is true, a show-more button. The only way back to the caller is onShowMore, which
 * takes a Uri, and the deeplink given here is handed down beside it unchanged.
 */
package zalvanor

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.core.R
import app.discover.sections.SectionHeader
import app.discover.state.JourneySectionState
import app.discover.view.CardContainer
import app.discover.view.actionButton
import app.discover.view.subtitleText
import app.discover.view.titleText
import app.resources.fontSizeResource
import zenritia.JourneyUiState
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

/**
 * Empty state for the attendee journey section. The card title comes from the attendee UI state,
 * but every other text and colour comes from the section state.
 */
@Composable
fun JourneyEmptyState(
    modifier: Modifier = Modifier,
    attendeeState: JourneyUiState,
    sectionState: JourneySectionState,
    deeplink: Uri,
    showMoreInfo: Boolean,
    onShowMore: (Uri) -> Unit
) {
    // The placeholder is loaded asynchronously into a painter, so the image is blank until the
    // load finishes.
    val placeholder = sectionState.getEmptyImagePlaceholder()
    // The request's data is whatever getEmptyImagePlaceholder returns, with crossfade on. The
    // painter is built with the composition's LocalContext and handed down, so emptyStateContent
    // only draws it.
    val icon = rememberAsyncImagePainter(
        ImageRequest.Builder(context = LocalContext.current).data(placeholder).crossfade(true).build()
    )
    // containerTitleColor and titleColor both use getEmptyTitleColor, so the header and the main
    // title always share one colour.
    emptyStateContent(
        modifier = modifier,
        containerTitle = attendeeState.title,
        containerTitleColor = sectionState.getEmptyTitleColor(),
        title = sectionState.getEmptyTitle(),
        titleColor = sectionState.getEmptyTitleColor(),
        subtitle = sectionState.getEmptySubtitle(),
        subtitleColor = sectionState.getEmptySubtitleColor(),
        icon = icon,
        showMoreButtonTitle = sectionState.getShowMoreButtonTitle(),
        showMoreButtonColor = sectionState.getShowMoreButtonColor(),
        containerBackgroundColor = sectionState.getContainerBackgroundColor(),
        deeplink = deeplink,
        onShowMore = onShowMore,
        showMoreInfo = showMoreInfo
    )
}

/**
 * Stateless layout for the empty card: it takes only plain values, a painter and the onShowMore
 * callback, so it draws the same way for any caller that supplies them.
 */
@Composable
fun emptyStateContent(
    modifier: Modifier = Modifier,
    containerTitle: String,
    containerTitleColor: Color,
    title: String,
    titleColor: Color,
    subtitle: String,
    subtitleColor: Color,
    icon: Painter,
    showMoreButtonTitle: String,
    showMoreButtonColor: Color,
    containerBackgroundColor: Color,
    deeplink: Uri,
    onShowMore: (Uri) -> Unit,
    showMoreInfo: Boolean,
) {
    // wrapContentHeight lets the card shrink when the show-more button is hidden.
    CardContainer(
        containerColor = containerBackgroundColor,
        modifier = modifier.wrapContentHeight()
    ) {
        // The column pads only its top, with empty_state_spacing, and centres every child
        // horizontally. The gap at the bottom comes from the last spacer and the button.
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = dimensionResource(id = R.dimen.empty_state_spacing)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The header gets side padding equal to the top spacing, so it lines up with the gap
            // above it.
            SectionHeader(
                title = containerTitle,
                modifier = Modifier.padding(
                    start = dimensionResource(R.dimen.empty_state_spacing),
                    end = dimensionResource(R.dimen.empty_state_spacing),
                    bottom = dimensionResource(R.dimen.content_padding)
                ),
                color = containerTitleColor
            )
            // The icon is drawn as a square of empty_state_icon_size, and its content description
            // comes from a string resource, not from the title.
            Image(
                painter = icon,
                contentDescription = stringResource(R.string.empty_state_icon_description),
                modifier = Modifier.size(dimensionResource(id = R.dimen.empty_state_icon_size))
            )
            // A content_padding gap separates the icon from the title.
            Spacer(Modifier.height(dimensionResource(R.dimen.content_padding)))
            // The main title is drawn with subtitleText and the subtitle with titleText, so the
            // title takes subtitle styling and the subtitle takes title styling.
            subtitleText(
                text = title,
                textColor = titleColor,
                textAlign = TextAlign.Center
            )
            // The gap between title and subtitle reuses empty_state_spacing, the same value as the
            // column's top padding and the header's side padding.
            Spacer(Modifier.height(dimensionResource(R.dimen.empty_state_spacing)))
            titleText(
                text = subtitle,
                textColor = subtitleColor,
                textAlign = TextAlign.Center
            )
            // This spacer is added even when the button is hidden, so the gap at the bottom of the
            // card stays.
            Spacer(Modifier.height(dimensionResource(R.dimen.empty_state_button_spacing)))
            // When showMoreInfo is false, no button is shown and onShowMore is never called, even
            // though a deeplink is still passed in.
            if (showMoreInfo){
                // The button receives the deeplink and onShowMore together, with a plain Modifier
                // and the text_size_button text size.
                actionButton(
                    buttonText = showMoreButtonTitle,
                    buttonTextColor = showMoreButtonColor,
                    deeplink = deeplink,
                    onClick = onShowMore,
                    modifier = Modifier,
                    textSize = fontSizeResource(R.dimen.text_size_button)
                )
            }

        }
    }
}
