/*
 * Turns one journey activity into a card. JourneyActivityItem reads every text, colour and button
 * theme from the section state and hands plain values to activityItemContent, which stacks the
 * image or a divider, the text column, and a row holding ActivityStatusLabel and
 * ActivityStatusButtons. Nothing here changes the activity: a tap on the card calls
 * toDetailsScreenClick with a Nav built from activityUri(activity.id, listId) and then calls
 * onTrack, and a status button passes (new status, current status) and (id, title) to
 * onStatusButtonClick. A changed status appears only when the caller recomposes with an updated
 * activity.
 */
package zalvanor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.attendee.JourneyActivity
import app.attendee.ActivityStatus
import app.core.R
import app.discover.state.JourneySectionState
import draveNor.loadMediumFont
import analytics.Nav
import app.resources.fontSizeResource
import zenritia.ActivityButtonTheme
import app.image.AsyncImage
import coil.request.ImageRequest
import tracking.ActivityTrack

/**
 * Builds one activity card from the section state. The three button themes and all status labels
 * and colours are read here, so activityItemContent takes only plain values and can be previewed
 * without a section state.
 */
@Composable
fun JourneyActivityItem(
    modifier: Modifier = Modifier,
    listId: String,
    activity: JourneyActivity,
    activitySectionState: JourneySectionState,
    onStatusButtonClick: (
        statusChanged: Pair<ActivityStatus, ActivityStatus>,
        idAnalytics: Pair<String, String>
    ) -> Unit,
    onTrack: (ActivityTrack) -> Unit,
    toDetailsScreenClick: (Nav) -> Unit
) {
    // Theme for the button that marks the activity complete. Title, text, background and border
    // all come from the section state, so the look follows the section's configuration rather than
    // fixed styles.
    val completeButtonTheme =
       ActivityButtonTheme(
               title = activitySectionState.getCompleteButtonTitle(),
           titleColor = activitySectionState.getCompleteButtonTextColor(),
           bgColor = activitySectionState.getCompleteButtonBackgroundColor(),
           borderColor = activitySectionState.getCompleteButtonBorderColor()
       )
    // Theme for the skip button, built the same way as the complete button so both can be styled
    // separately per section.
    val skipButtonTheme =
       ActivityButtonTheme(
               title = activitySectionState.getSkipButtonTitle(),
           titleColor = activitySectionState.getSkipButtonTextColor(),
           bgColor = activitySectionState.getSkipButtonBackgroundColor(),
           borderColor = activitySectionState.getSkipButtonBorderColor()
       )

    // Theme for the button that undoes a completion. ActivityStatusButtons decides when each of
    // the three themes is shown, based on the status and the expired flag.
    val undoCompleteButtonTheme =
         ActivityButtonTheme(
                 title = activitySectionState.getUndoCompleteButtonTitle(),
             titleColor = activitySectionState.getUndoCompleteButtonTextColor(),
             bgColor = activitySectionState.getUndoCompleteButtonBackgroundColor(),
             borderColor = activitySectionState.getUndoCompleteButtonBorderColor()
         )


    // The details callback is wrapped so the card only calls a no-argument lambda. The destination
    // URI is built from both the activity id and this listId, so the same activity in two lists
    // can open different targets.
    activityItemContent(
        modifier = modifier,
        activity = activity,
        toDetailsScreenClick = {
            toDetailsScreenClick(Nav(activitySectionState.activityUri(activity.id, listId)))
        },
        titleTextColor = activitySectionState.getActivityTitleTextColor(),
        subtitleTextColor = activitySectionState.getActivitySubtitleTextColor(),
        descriptionTextColor = activitySectionState.getActivityDescriptionTextColor(),
        incompleteStatusLabel = activitySectionState.getIncompleteStatusTitle(),
        incompleteStatusTitleColor = activitySectionState.getIncompleteStatusColor(),
        completedStatusLabel = activitySectionState.getCompletedStatusTitle(),
        completedStatusTitleColor = activitySectionState.getCompletedStatusColor(),
        skippedStatusLabel = activitySectionState.getSkippedStatusTitle(),
        skippedStatusTitleColor = activitySectionState.getSkippedStatusColor(),
        expiredStatusLabel = activitySectionState.getExpiredStatusTitle(),
        expiredStatusTitleColor = activitySectionState.getExpiredActivityStatusColor(),
        cardBottomBorderColor = activitySectionState.getCardBottomBorderColor(),
        completeButton = completeButtonTheme,
        skipButton = skipButtonTheme,
        undoCompleteButton = undoCompleteButtonTheme,
        onStatusButtonClick = onStatusButtonClick,
        onTrack = onTrack
    )
}

/**
 * Stateless body of an activity card: an image or divider, then the texts, then a row with the
 * status label and the status buttons. Status changes are passed up through onStatusButtonClick
 * and are never applied here.
 */
@Composable
fun activityItemContent(
    modifier: Modifier = Modifier,
    activity: JourneyActivity,
    titleTextColor: Color,
    subtitleTextColor: Color,
    descriptionTextColor: Color,
    incompleteStatusLabel: String,
    incompleteStatusTitleColor: Color,
    completedStatusLabel: String,
    completedStatusTitleColor: Color,
    skippedStatusTitleColor: Color,
    skippedStatusLabel: String,
    expiredStatusTitleColor: Color,
    expiredStatusLabel: String,
    cardBottomBorderColor: Color,
    completeButton: ActivityButtonTheme,
    skipButton: ActivityButtonTheme,
    undoCompleteButton: ActivityButtonTheme,
    onStatusButtonClick: (
        statusChanged: Pair<ActivityStatus, ActivityStatus>,
        idAnalytics: Pair<String, String>
    ) -> Unit,
    onTrack: (ActivityTrack) -> Unit,
    toDetailsScreenClick: () -> Unit
) {
    // Tapping anywhere on the card opens the details first and then reports an ActivityTrack with
    // the literal type "activity". Clicks on the status buttons are handled by those buttons, not
    // by this handler.
    Column(
        modifier = modifier
            .clickable(
                onClick = {
                    toDetailsScreenClick()
                    onTrack(ActivityTrack(activity.id, activity.title, "activity"))
                }
            ),
    ) {
        // Activity image, or a bottom border line when the activity has no image
        if (activity.pictureUrl.isNotEmpty()) {
            // The image is cropped to a fixed height across the full width, so tall or wide
            // pictures keep the same card height.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(activity.pictureUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = activity.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .height(dimensionResource(R.dimen.activity_image_height))
                    .fillMaxWidth()
            )
        } else {
            // The divider's bottom padding puts space under it, so the title does not sit against
            // the line when there is no image.
            Divider(
                modifier = Modifier
                    .padding(bottom = dimensionResource(R.dimen.content_padding))
                    .fillMaxWidth(),
                color = cardBottomBorderColor,
                thickness = dimensionResource(R.dimen.divider_thickness)
            )
        }

        // The content_padding here applies on all four sides. With an image, the gap above the
        // title is one content_padding. Without an image, the divider's bottom padding adds to it,
        // so the title sits two content_padding below the line. The status row below has no top
        // padding of its own and depends on this column's bottom padding, so removing that padding
        // would push the label and buttons against the last text.
        Column(
            modifier = Modifier.padding(dimensionResource(R.dimen.content_padding))
        ) {
            // The title is drawn with no emptiness check, unlike the subtitle and description, and
            // with no line limit, so a long title wraps onto as many lines as it needs and makes
            // the card taller. It uses bold weight together with the family from loadMediumFont.
            // It shares the card's click handler, so tapping it opens the details and reports the
            // activity track, like any other part of the card outside the status buttons.
            Text(
                text = activity.title,
                color = titleTextColor,
                fontSize = fontSizeResource(R.dimen.text_size_title),
                fontWeight = FontWeight.Bold,
                fontFamily = loadMediumFont()
            )

            // An empty subtitle is left out entirely, so its top spacing is not added either.
            if (activity.subtitle.isNotEmpty()) {
                // The check is isNotEmpty, so a subtitle made only of spaces still counts and adds
                // its text_spacing gap and a blank line. Unlike the description, the subtitle has
                // no line limit and wraps in full.
                Text(
                    text = activity.subtitle,
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.text_spacing)),
                    color = subtitleTextColor,
                    fontSize = fontSizeResource(R.dimen.text_size_subtitle)
                )
            }

            // The description is capped at two lines with an ellipsis, which keeps cards with long
            // descriptions the same height in the list.
            if (activity.description.isNotEmpty()) {
                // The top padding is always text_spacing: with a subtitle the description sits
                // text_spacing below the subtitle, and without one it sits text_spacing below the
                // title, so the gap is the same either way. The two-line cap applies to the
                // description only, not to the title or subtitle above it. As with the subtitle, a
                // description made only of spaces passes the isNotEmpty check and is drawn.
                Text(
                    text = activity.description,
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.text_spacing)),
                    color = descriptionTextColor,
                    fontSize = fontSizeResource(R.dimen.text_size_description),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }

        // SpaceBetween puts the status label at the start and the buttons at the end of the row.
        // There is no top padding because the text column above already adds padding below itself.
        Row(
            modifier = Modifier
                .padding(
                    bottom = dimensionResource(R.dimen.content_padding),
                    start = dimensionResource(R.dimen.content_padding),
                    end = dimensionResource(R.dimen.content_padding)
                )
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // isExpired is passed separately from status, so an expired activity can show the
            // expired label whatever its stored status is.
            ActivityStatusLabel(
                status = activity.status,
                incompleteStatusLabel = incompleteStatusLabel,
                incompleteStatusColor = incompleteStatusTitleColor,
                completedStatusLabel = completedStatusLabel,
                completedStatusColor = completedStatusTitleColor,
                skippedStatusLabel = skippedStatusLabel,
                skippedStatusColor = skippedStatusTitleColor,
                expiredStatusLabel = expiredStatusLabel,
                expiredStatusColor = expiredStatusTitleColor,
                isExpired = activity.isExpired
            )

            // The buttons get the same isExpired flag as the label, so the two always agree on
            // whether the activity counts as expired.
            ActivityStatusButtons(
                status = activity.status,
                activityId = activity.id,
                activityTitle = activity.title,
                completeButtonBgColor = completeButton.bgColor,
                completeButtonTitle = completeButton.title,
                completeButtonBorderColor = completeButton.borderColor,
                completeButtonTitleColor = completeButton.titleColor,
                skipButtonTitle = skipButton.title,
                skipButtonBgColor = skipButton.bgColor,
                skipButtonBorderColor = skipButton.borderColor,
                skipButtonTitleColor = skipButton.titleColor,
                undoCompleteButtonTitle = undoCompleteButton.title,
                undoCompleteButtonBgColor = undoCompleteButton.bgColor,
                undoCompleteButtonBorderColor = undoCompleteButton.borderColor,
                undoCompleteButtonTitleColor = undoCompleteButton.titleColor,
                isExpired = activity.isExpired,
                onStatusButtonClick = onStatusButtonClick
            )
        }
    }

}
