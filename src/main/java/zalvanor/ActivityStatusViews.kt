/*
 * Draws an activity's status as a coloured label and as the buttons that change it. Both take
 * isExpired separately from the status and check it first, so expiry overrides any stored status.
 * The buttons change nothing themselves: a click only reports the requested status and the current
 * status to the caller.
 */
package zalvanor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.attendee.ActivityStatus

/** The status of an activity as a coloured label; an expired activity shows the expired label. */
@Composable
fun ActivityStatusLabel(
    status: ActivityStatus,
    incompleteStatusLabel: String,
    incompleteStatusColor: Color,
    completedStatusLabel: String,
    completedStatusColor: Color,
    skippedStatusLabel: String,
    skippedStatusColor: Color,
    expiredStatusLabel: String,
    expiredStatusColor: Color,
    isExpired: Boolean,
) {
    // The order of checks matters: isExpired wins over COMPLETED and SKIPPED, and INCOMPLETE,
    // UNKNOWN or any other status falls through to the incomplete label.
    val (label, color) = when {
        isExpired -> expiredStatusLabel to expiredStatusColor
        status == ActivityStatus.COMPLETED -> completedStatusLabel to completedStatusColor
        status == ActivityStatus.SKIPPED -> skippedStatusLabel to skippedStatusColor
        else -> incompleteStatusLabel to incompleteStatusColor
    }
    Text(text = label, color = color)
}

/**
 * The status buttons of an activity: complete and skip while it is open, undo once it is done or
 * skipped, none when it has expired. A click reports (new status, previous status) and
 * (activity id, activity title).
 */
@Composable
fun ActivityStatusButtons(
    status: ActivityStatus,
    activityId: String,
    activityTitle: String,
    completeButtonBgColor: Color,
    completeButtonTitle: String,
    completeButtonBorderColor: Color,
    completeButtonTitleColor: Color,
    skipButtonTitle: String,
    skipButtonBgColor: Color,
    skipButtonBorderColor: Color,
    skipButtonTitleColor: Color,
    undoCompleteButtonTitle: String,
    undoCompleteButtonBgColor: Color,
    undoCompleteButtonBorderColor: Color,
    undoCompleteButtonTitleColor: Color,
    isExpired: Boolean,
    onStatusButtonClick: (statusChanged: Pair<ActivityStatus, ActivityStatus>, idAnalytics: Pair<String, String>) -> Unit,
) {
    // An expired activity returns before the Row, so no buttons are drawn and no empty row is
    // added.
    if (isExpired) return
    // Each button reports the status it asks for first and the current status second. Completing
    // an incomplete activity reports (COMPLETED, INCOMPLETE) together with (activityId,
    // activityTitle).
    @Composable
    fun StatusButton(title: String, bg: Color, border: Color, text: Color, newStatus: ActivityStatus) {
        OutlinedButton(
            onClick = { onStatusButtonClick(newStatus to status, activityId to activityTitle) },
            border = BorderStroke(ButtonDefaults.OutlinedBorderSize, border),
            colors = ButtonDefaults.outlinedButtonColors(backgroundColor = bg, contentColor = text),
        ) { Text(text = title, color = text) }
    }
    Row {
        // A skipped activity also gets the single undo button with the undo-complete theme, and
        // undo always asks for INCOMPLETE.
        if (status == ActivityStatus.COMPLETED || status == ActivityStatus.SKIPPED) {
            StatusButton(undoCompleteButtonTitle, undoCompleteButtonBgColor, undoCompleteButtonBorderColor, undoCompleteButtonTitleColor, ActivityStatus.INCOMPLETE)
        } else {
            // Skip is emitted before complete, so complete sits last in the row. An UNKNOWN status
            // also gets both buttons.
            StatusButton(skipButtonTitle, skipButtonBgColor, skipButtonBorderColor, skipButtonTitleColor, ActivityStatus.SKIPPED)
            StatusButton(completeButtonTitle, completeButtonBgColor, completeButtonBorderColor, completeButtonTitleColor, ActivityStatus.COMPLETED)
        }
    }
}
