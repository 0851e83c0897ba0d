/*
 * Implements AnalyticsFactory with computed getters only, one per text; each passes a settings key
 * and a bundled string resource to Settings.requireString. Keys follow one pattern: the resource
 * name prefixed with SEMANTICS_. For example, attendee_journey_skipped_status is looked up as
 * SEMANTICS_attendee_journey_skipped_status. The internal constructor keeps construction inside
 * this module, and since the class holds no state, any instance behaves the same.
 */
package app.strings

import app.resources.Settings
import app.schedule.R

/**
 * Contains Attendee Journey strings used for semantics.
 */
class JourneyStrings internal constructor() : AnalyticsFactory {
    /**
     * Each string is looked up by its semantics key on every read, with the bundled resource as
     * the fallback.
     */
    override val skipButtonTitle: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_skip_button_title",
            R.string.attendee_journey_skip_button_title
        )

    /**
     * Shown as the heading when the journey has no items.
     */
    override val emptyTitle: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_empty_title",
            R.string.attendee_journey_empty_title
        )

    /**
     * Labels the action that marks an item done; undoCompleteButtonTitle labels the reverse
     * action.
     */
    override val completeButtonTitle: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_complete_button_title",
            R.string.attendee_journey_complete_button_title
        )

    /**
     * Labels the action that reverts a completed item.
     */
    override val undoCompleteButtonTitle: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_undo_complete_button_title",
            R.string.attendee_journey_undo_complete_button_title
        )

    /**
     * Status announced for an item that is not yet done.
     */
    override val incompleteStatus: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_incomplete_status",
            R.string.attendee_journey_incomplete_status
        )

    /**
     * Subtitle counterpart of emptyTitle, read from its own key and resource.
     */
    override val emptySubtitle: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_empty_subtitle",
            R.string.attendee_journey_empty_subtitle
        )

    /**
     * Status for an item that has been completed, the counterpart of incompleteStatus.
     */
    override val completedStatus: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_completed_status",
            R.string.attendee_journey_completed_status
        )

    /**
     * Confirmation read out after an item is skipped.
     */
    override val skipSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_skip_success_message",
            R.string.attendee_journey_skip_success_message
        )

    /**
     * Label of the button whose title names showing more items, read like the others on every
     * access.
     */
    override val showMoreButtonTitle: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_show_more_button_title",
            R.string.attendee_journey_show_more_button_title
        )

    /**
     * Confirmation after an undo, paired with the undo button's title.
     */
    override val undoSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_undo_success_message",
            R.string.attendee_journey_undo_success_message
        )

    /**
     * Status for an item whose time has passed.
     */
    override val expiredStatus: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_expired_status",
            R.string.attendee_journey_expired_status
        )

    /**
     * Status for an item that was skipped, alongside expiredStatus and completedStatus.
     */
    override val skippedStatus: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_skipped_status",
            R.string.attendee_journey_skipped_status
        )

    /**
     * Confirmation read out after an item is marked complete.
     */
    override val completeSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_attendee_journey_complete_success_message",
            R.string.attendee_journey_complete_success_message
        )
}
