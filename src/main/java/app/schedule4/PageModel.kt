/*
 * Immutable ScheduleContent that holds a page's schedule items grouped by PageKey; filterId and
 * authState stay null unless given.
 */
package app.schedule4

import schedule.AuthenticationState
import schedule.PageKey
import schedule.ScheduleContent
import schedule.ScheduleItem
import schedule.UrlTyped

data class PageModel(
    override val name: String,
    override val items: Map<PageKey, List<ScheduleItem>>,
    override val pageType: UrlTyped,
    override val filterId: String? = null,
    override val authState: AuthenticationState? = null
) : ScheduleContent
