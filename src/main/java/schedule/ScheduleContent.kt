package schedule

/**
 * A Schedule Page
 *
 */
interface ScheduleContent {
    /** Title Text for the Schedule Page */
    val title: String

    /** Tab - The Tab that the Schedule is loaded on */
    val tab: UrlTyped

    /** Subtitle */
    val subtitle: String

    /** The Actual Schedule Items - Split into sections */
    val sections: Map<PageKey, List<ScheduleItem>>

    /** Authentication State - Whether the Schedule is Authenticated */
    val type: AuthenticationState
}
