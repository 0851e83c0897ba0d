/*
 * Declares one read-only String for each schedule and agenda text. These cover tab titles, filter
 * headings, and title and subtitle pairs for the login-required, empty, error and empty-day
 * states. They also cover filtered-list texts, link action labels, agenda gap texts and the
 * recommendation reason. The interface supplies no defaults, so every implementation must provide
 * all twenty-eight.
 */
package app.semantics

/** The schedule's labels (tab titles, filters, empty states, link actions); SemanticStrings reads them from settings. */
interface ScheduleSemantics {
    val scheduleTabTitle: String
    val agendaTabTitle: String
    val sessionCategoryFilterTitle: String
    val venueCategoryFilterTitle: String
    val temporalFiltersTitle: String
    val agendaLoginRequiredEmptyTitle: String
    val agendaLoginRequiredEmptySubtitle: String
    val agendaLoginButtonText: String
    val agendaEmptyTitle: String
    val agendaEmptySubtitle: String
    val agendaEmptyDayTitle: String
    val agendaEmptyDaySubtitle: String
    val scheduleEmptyViewEmptyTitle: String
    val scheduleEmptyViewEmptySubtitle: String
    val scheduleEmptyViewErrorTitle: String
    val scheduleEmptyViewErrorSubtitle: String
    val scheduleEmptyDaySubtitle: String
    val scheduleEmptyDayTitle: String
    val filteredListTitle: String
    val filteredListEmptyTitle: String
    val filteredListEmptySubtitle: String
    val watchLiveActionText: String
    val ticketLinkActionText: String
    val documentLinkActionText: String
    val urlLinkActionText: String
    val agendaGapFilteredListTitle: String
    val agendaGapCellActionText: String
    val sessionRecommendationReason: String
}
