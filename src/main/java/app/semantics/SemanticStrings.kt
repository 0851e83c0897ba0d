/*
 * Supplies the ScheduleSemantics labels for tabs, filters, empty states, link actions and
 * recommendations. Each property's getter passes a SEMANTICS_ settings key and a StringResources
 * constant to Settings.getStringRes and returns what it gives back. Every property uses get()
 * instead of an initializer, so the lookup runs again on each read and this class holds no value
 * itself. The class is open, so a subclass can override single labels and inherit the rest.
 */
package app.semantics

import app.resources.Settings.getStringRes
import app.schedule.StringResources

/**
 * Every key here is SEMANTICS_ plus the lower-cased name of the constant beside it; for example,
 * SCHEDULEV2_TAB_TITLE_AGENDA pairs with SEMANTICS_schedulev2_tab_title_agenda. Keeping that rule
 * for new entries lets a key be found from its constant.
 */
open class SemanticStrings : ScheduleSemantics {

    override val scheduleTabTitle: String
        get() = getStringRes("SEMANTICS_schedulev2_tab_title_schedule", StringResources.SCHEDULEV2_TAB_TITLE_SCHEDULE)
    override val agendaTabTitle: String
        get() = getStringRes("SEMANTICS_schedulev2_tab_title_agenda", StringResources.SCHEDULEV2_TAB_TITLE_AGENDA)

    /**
     * Headings for the three filter groups: session category, venue category and time.
     */
    override val sessionCategoryFilterTitle: String
        get() = getStringRes(
            "SEMANTICS_schedulev2_filters_session_category_title",
            StringResources.SCHEDULEV2_FILTERS_SESSION_CATEGORY_TITLE
        )

    override val venueCategoryFilterTitle: String
        get() = getStringRes(
            "SEMANTICS_schedulev2_filters_venue_category_title",
            StringResources.SCHEDULEV2_FILTERS_VENUE_CATEGORY_TITLE
        )

    override val temporalFiltersTitle: String
        get() = getStringRes(
            "SEMANTICS_schedulev2_filters_temporal_title",
            StringResources.SCHEDULEV2_FILTERS_TEMPORAL_TITLE
        )

    /**
     * Title and subtitle for the agenda's login-required empty state, used together with
     * agendaLoginButtonText below.
     */
    override val agendaLoginRequiredEmptyTitle: String
        get() = getStringRes(
            "SEMANTICS_schedulev2_agenda_login_required_empty_title",
            StringResources.SCHEDULEV2_AGENDA_LOGIN_REQUIRED_EMPTY_TITLE
        )

    override val agendaLoginRequiredEmptySubtitle: String
        get() = getStringRes(
            "SEMANTICS_schedulev2_agenda_login_required_empty_subtitle",
            StringResources.SCHEDULEV2_AGENDA_LOGIN_REQUIRED_EMPTY_SUBTITLE
        )

    override val agendaLoginButtonText: String
        get() = getStringRes("SEMANTICS_schedulev2_agenda_login_button_text", StringResources.SCHEDULEV2_AGENDA_LOGIN_BUTTON_TEXT)

    /**
     * Two agenda empty states: one for the whole agenda and one for a single empty day.
     */
    override val agendaEmptyTitle: String
        get() = getStringRes("SEMANTICS_schedulev2_agenda_empty_title", StringResources.SCHEDULEV2_AGENDA_EMPTY_TITLE)
    override val agendaEmptySubtitle: String
        get() = getStringRes("SEMANTICS_schedulev2_agenda_empty_subtitle", StringResources.SCHEDULEV2_AGENDA_EMPTY_SUBTITLE)
    override val agendaEmptyDayTitle: String
        get() = getStringRes("SEMANTICS_schedulev2_agenda_empty_day_title", StringResources.SCHEDULEV2_AGENDA_EMPTY_DAY_TITLE)
    override val agendaEmptyDaySubtitle: String
        get() = getStringRes("SEMANTICS_schedulev2_agenda_empty_day_subtitle", StringResources.SCHEDULEV2_AGENDA_EMPTY_DAY_SUBTITLE)

    /**
     * These keys have no schedulev2 segment, unlike their neighbours, because the paired constant
     * names lack it too; the key always follows the constant.
     */
    override val scheduleEmptyViewEmptyTitle: String
        get() = getStringRes("SEMANTICS_schedule_empty_view_empty_title", StringResources.SCHEDULE_EMPTY_VIEW_EMPTY_TITLE)
    override val scheduleEmptyViewEmptySubtitle: String
        get() = getStringRes("SEMANTICS_schedule_empty_view_empty_subtitle", StringResources.SCHEDULE_EMPTY_VIEW_EMPTY_SUBTITLE)
    override val scheduleEmptyViewErrorTitle: String
        get() = getStringRes("SEMANTICS_schedule_empty_view_error_title", StringResources.SCHEDULE_EMPTY_VIEW_ERROR_TITLE)
    override val scheduleEmptyViewErrorSubtitle: String
        get() = getStringRes("SEMANTICS_schedule_empty_view_error_subtitle", StringResources.SCHEDULE_EMPTY_VIEW_ERROR_SUBTITLE)
    /**
     * Per-day empty state of the schedule; the subtitle comes before the title here, which changes
     * nothing because each getter stands alone.
     */
    override val scheduleEmptyDaySubtitle: String
        get() = getStringRes("SEMANTICS_schedulev2_schedule_empty_day_subtitle", StringResources.SCHEDULEV2_SCHEDULE_EMPTY_DAY_SUBTITLE)
    override val scheduleEmptyDayTitle: String
        get() = getStringRes("SEMANTICS_schedulev2_schedule_empty_day_title", StringResources.SCHEDULEV2_SCHEDULE_EMPTY_DAY_TITLE)

    /**
     * Title of the filtered list, then its title and subtitle for when it is empty.
     */
    override val filteredListTitle: String
        get() = getStringRes("SEMANTICS_schedulev2_filtered_list_title", StringResources.SCHEDULEV2_FILTERED_LIST_TITLE)
    override val filteredListEmptyTitle: String
        get() = getStringRes("SEMANTICS_schedulev2_filtered_list_empty_title", StringResources.SCHEDULEV2_FILTERED_LIST_EMPTY_TITLE)
    override val filteredListEmptySubtitle: String
        get() = getStringRes(
            "SEMANTICS_schedulev2_filtered_list_empty_subtitle",
            StringResources.SCHEDULEV2_FILTERED_LIST_EMPTY_SUBTITLE
        )

    /**
     * Labels for the four link actions: live stream, ticket, document and plain URL.
     */
    override val watchLiveActionText: String
        get() = getStringRes("SEMANTICS_watch_live_action_text", StringResources.WATCH_LIVE_ACTION_TEXT)
    override val ticketLinkActionText: String
        get() = getStringRes("SEMANTICS_ticket_link_action_text", StringResources.TICKET_LINK_ACTION_TEXT)
    override val documentLinkActionText: String
        get() = getStringRes("SEMANTICS_document_link_action_text", StringResources.DOCUMENT_LINK_ACTION_TEXT)
    override val urlLinkActionText: String
        get() = getStringRes("SEMANTICS_url_link_action_text", StringResources.URL_LINK_ACTION_TEXT)

    /**
     * agendaGapCellActionText below has no schedulev2 segment in its key or constant, while this
     * title keeps one.
     */
    override val agendaGapFilteredListTitle: String
        get() = getStringRes(
            "SEMANTICS_schedulev2_agenda_gap_filtered_list_title",
            StringResources.SCHEDULEV2_AGENDA_GAP_FILTERED_LIST_TITLE
        )

    override val agendaGapCellActionText: String
        get() = getStringRes("SEMANTICS_agenda_gap_cell_action_text", StringResources.AGENDA_GAP_CELL_ACTION_TEXT)

    override val sessionRecommendationReason: String
        get() = getStringRes("SEMANTICS_session_recommendation_reason", StringResources.SESSION_RECOMMENDATION_REASON)
}
