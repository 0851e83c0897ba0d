package schedule

/**
 * A Schedule Page
 *
 */
interface ScheduleContent {
    /** Title Text for the Schedule Page */
    val name: String

    /** Tab - The Tab that the Schedule is loaded on */
    val pageType: UrlTyped

    /** The filter bound to the page, if any */
    val filterId: String?

    /** The Actual Schedule Items - Split into sections */
    val items: Map<PageKey, List<ScheduleItem>>

    /** Authentication State - Whether the Schedule is Authenticated */
    val authState: AuthenticationState?
}
