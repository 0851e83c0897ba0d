/*
 * Shows an activity's status as one icon followed by its label, both in the status colour and at
 * one shared font size. JourneyActivityIndicator picks the icon, colour and label from isExpired
 * and the status, and ActivityIconPlusText draws the pair. Unlike ActivityStatusLabel, an
 * incomplete or unknown activity shows nothing here unless showIncompleteIcon is true.
 */
package zalvanor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import app.attendee.ActivityStatus
import app.discover.state2.fontDimensionResource
import app.schedule.R

/**
 * Draws a tinted icon followed by its label, using the label as the icon's description.
 */
@Composable
fun ActivityIconPlusText(
    painter: Painter,
    tint: Color,
    fontColour: Color,
    fontSize: TextUnit,
    text: String
) {
    // The icon and the text are emitted straight into the caller's layout with no Row of their
    // own. They sit side by side only inside a Row, such as the one in JourneyActivityIndicator,
    // and in a Column they would stack.
    Icon(
        painter = painter,
        contentDescription = text,
        modifier = Modifier.layout { measurable, constraints ->
            // With an unbounded width the icon takes no space at all.
            if (constraints.maxWidth == Constraints.Infinity) {
                // Reports a zero size and places nothing, so the icon is hidden under unbounded
                // width.
                layout(0, 0) {}
            } else {
                // Bounded width: measure and place the icon at its own size.
                val placeable = measurable.measure(constraints)
                // The layout reports the icon's measured size, so the text that follows starts
                // right after the icon.
                layout(placeable.width, placeable.height) {
                    // The icon is placed at the top-left of its own box, and vertical centring
                    // comes from the caller's Row.
                    placeable.place(0, 0)
                }
            }
        },
        tint = tint
    )
    // The label padding applies to all four sides, so it also puts space between the text and the
    // icon.
    Text(
        text = text,
        modifier = Modifier.padding(dimensionResource(id = R.dimen.activity_label_padding)),
        color = fontColour,
        fontSize = fontSize
    )
}

/**
 * Shows one icon and label for the activity status, with expiry taking priority over the status.
 */
@Composable
fun JourneyActivityIndicator(
    modifier: Modifier = Modifier,
    activityStatus: ActivityStatus,
    incompleteStatusLabel: String,
    incompleteColor: Color,
    completedStatusLabel: String,
    completedColor: Color,
    skippedStatusLabel: String,
    skippedColor: Color,
    expiredStatusLabel: String,
    expiredColor: Color,
    isExpired: Boolean,
    showIncompleteIcon: Boolean = false
) {
    // Intrinsic minimum height keeps the row as tall as its tallest child, so the icon and text
    // centre together.
    Row(
        modifier = modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An expired activity always shows the expired label, whatever its status.
        if (isExpired) {
            // The icon tint and the text share expiredColor, as every branch does with its own
            // colour, and all branches read the same font size dimension.
            ActivityIconPlusText(
                painter = painterResource(R.drawable.ic_activity_expired),
                tint = expiredColor,
                fontColour = expiredColor,
                fontSize = fontDimensionResource(R.dimen.activity_label_font_size),
                text = expiredStatusLabel
            )
        } else {
            // Apart from UNKNOWN, any status not listed here reaches else and draws nothing, which
            // leaves the Row empty. An incomplete activity without showIncompleteIcon does the
            // same.
            when (activityStatus) {
                // Unknown is shown the same way as incomplete.
                ActivityStatus.UNKNOWN,
                ActivityStatus.INCOMPLETE -> {
                    // Incomplete shows nothing unless the caller asks for the icon.
                    if (showIncompleteIcon) {
                        // Arguments after painter are positional: tint, font colour, font size,
                        // text.
                        ActivityIconPlusText(
                            painter = painterResource(R.drawable.ic_activity_incomplete),
                            incompleteColor,
                            incompleteColor,
                            fontDimensionResource(R.dimen.activity_label_font_size),
                            incompleteStatusLabel
                        )
                    }
                }

                // Skipped and completed always show their icon and label when not expired.
                ActivityStatus.SKIPPED ->
                    ActivityIconPlusText(
                        painter = painterResource(R.drawable.ic_activity_skipped),
                        tint = skippedColor,
                        fontColour = skippedColor,
                        fontSize = fontDimensionResource(R.dimen.activity_label_font_size),
                        text = skippedStatusLabel
                    )

                // A completed activity that is also expired never reaches this branch, because the
                // expired branch is chosen first.
                ActivityStatus.COMPLETED ->
                    ActivityIconPlusText(
                        painter = painterResource(R.drawable.ic_activity_completed),
                        tint = completedColor,
                        fontColour = completedColor,
                        fontSize = fontDimensionResource(R.dimen.activity_label_font_size),
                        text = completedStatusLabel
                    )

                else -> {}
            }
        }
    }
}
