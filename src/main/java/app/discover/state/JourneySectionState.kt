/*
 * Gives a journey section's composables every color, text and drawable they draw. The container
 * colors come from CommonContainerSectionState. Every other getter passes a lambda that reads one
 * theme or semantics property to getThemeColor, getSemantics or getDrawable. The class is marked
 * @Immutable, which tells Compose that its state doesn't change after construction. activityUri
 * inserts both ids as given, so ids 7 and 3 give "/attendee_journey_activity?id=7&list_id=3".
 */
package app.discover.state

import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import app.discover.state2.getDrawable
import app.discover.state2.getSemantics
import app.discover.state2.getThemeColor
import app.strings.AnalyticsFactory
import draveNor.UiStateFactory

/**
 * Colors and texts of the attendee journey (activities) section: colors come from the theme,
 * texts from the event's semantics; both resolve off the main thread like the other sections'.
 */
@Immutable
open class JourneySectionState(theme: UiStateFactory, private val semantics: AnalyticsFactory) :
    CommonContainerSectionState(theme) {
    /**
     * The constructor's theme goes to the superclass and is kept again here so that the getter
     * lambdas can read it.
     */
    private val theme = theme

    /**
     * Background, title and content colors are the container's own values, so they follow
     * CommonContainerSectionState rather than any journey-specific theme entry.
     */
    @Composable fun backgroundColor(): Color = containerBackgroundColor
    @Composable fun titleColor(): Color = containerTitleTextColor
    @Composable fun contentColor(): Color = containerSubtitleTextColor
    /**
     * buttonBackgroundColor is shared by the accent, the complete button background and border,
     * and the skip and undo text and borders, so changing it recolors all of them together.
     */
    @Composable fun accentColor(): Color = getThemeColor { theme.buttonBackgroundColor }
    @Composable fun dividerColor(): Color = getThemeColor { theme.sessionsDividerColor }
    @Composable fun placeholderColor(): Color = getThemeColor { theme.subtitleTextColor }

    /**
     * Returns the same value as backgroundColor().
     */
    @Composable fun getContainerBackgroundColor(): Color = containerBackgroundColor
    @Composable fun getEmptyTitle(): String = getSemantics { semantics.emptyTitle }
    @Composable fun getEmptyTitleColor(): Color = getThemeColor { theme.titleTextColor }
    @Composable fun getEmptySubtitle(): String = getSemantics { semantics.emptySubtitle }
    @Composable fun getEmptySubtitleColor(): Color = getThemeColor { theme.subtitleTextColor }
    @Composable fun getEmptyImagePlaceholder(): Drawable? = getDrawable { theme.journeyEmptyImage }
    @Composable fun getShowMoreButtonTitle(): String = getSemantics { semantics.showMoreButtonTitle }
    @Composable fun getShowMoreButtonColor(): Color = getThemeColor { theme.showMoreButtonTextColor }

    /**
     * Subtitle and description text share subtitleTextColor with the placeholder, the empty
     * subtitle and the incomplete and skipped statuses.
     */
    @Composable fun getActivityTitleTextColor(): Color = getThemeColor { theme.titleTextColor }
    @Composable fun getActivitySubtitleTextColor(): Color = getThemeColor { theme.subtitleTextColor }
    @Composable fun getActivityDescriptionTextColor(): Color = getThemeColor { theme.subtitleTextColor }
    @Composable fun getCardBottomBorderColor(): Color = getThemeColor { theme.sessionsDividerColor }

    /**
     * The complete button is filled, with button text on the button background; the skip and undo
     * buttons below are outlined, with accent text and border over the container background.
     */
    @Composable fun getCompleteButtonTitle(): String = getSemantics { semantics.completeButtonTitle }
    @Composable fun getCompleteButtonTextColor(): Color = getThemeColor { theme.buttonTextColor }
    @Composable fun getCompleteButtonBackgroundColor(): Color = getThemeColor { theme.buttonBackgroundColor }
    @Composable fun getCompleteButtonBorderColor(): Color = getThemeColor { theme.buttonBackgroundColor }
    @Composable fun getSkipButtonTitle(): String = getSemantics { semantics.skipButtonTitle }
    @Composable fun getSkipButtonTextColor(): Color = getThemeColor { theme.buttonBackgroundColor }
    @Composable fun getSkipButtonBackgroundColor(): Color = containerBackgroundColor
    @Composable fun getSkipButtonBorderColor(): Color = getThemeColor { theme.buttonBackgroundColor }
    @Composable fun getUndoCompleteButtonTitle(): String = getSemantics { semantics.undoCompleteButtonTitle }
    @Composable fun getUndoCompleteButtonTextColor(): Color = getThemeColor { theme.buttonBackgroundColor }
    @Composable fun getUndoCompleteButtonBackgroundColor(): Color = containerBackgroundColor
    @Composable fun getUndoCompleteButtonBorderColor(): Color = getThemeColor { theme.buttonBackgroundColor }

    /**
     * Only the completed and expired statuses get journey-specific colors; incomplete and skipped
     * reuse the subtitle color.
     */
    @Composable fun getIncompleteStatusTitle(): String = getSemantics { semantics.incompleteStatus }
    @Composable fun getIncompleteStatusColor(): Color = getThemeColor { theme.subtitleTextColor }
    @Composable fun getCompletedStatusTitle(): String = getSemantics { semantics.completedStatus }
    @Composable fun getCompletedStatusColor(): Color = getThemeColor { theme.journeyCompletedColor }
    @Composable fun getSkippedStatusTitle(): String = getSemantics { semantics.skippedStatus }
    @Composable fun getSkippedStatusColor(): Color = getThemeColor { theme.subtitleTextColor }
    @Composable fun getExpiredStatusTitle(): String = getSemantics { semantics.expiredStatus }
    @Composable fun getExpiredActivityStatusColor(): Color = getThemeColor { theme.journeyExpiredColor }

    /** The deep link of an activity's details: its id and the list it belongs to. */
    fun activityUri(activityId: String, listId: String): String =
        "/attendee_journey_activity?id=$activityId&list_id=$listId"
}
