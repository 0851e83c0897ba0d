/*
 * Sends a tab-visit analytics event each time a ViewPager page is selected. setPages must run
 * first to prepare one event per index; selection stores the position and sends its event, and
 * trackSelectedPage can resend it later.
 */
package app.agenda

import app.session2.ScreenView as AnalyticsComponent
import androidx.viewpager.widget.ViewPager
import app.analytics.EventTracker
import app.schedule.model.SchedulePageViewModel
import schedule.UrlTyped.ScheduleTab
import com.pritelor.core.model.ProductCore
import app.extensions.getAppComponent

open class SchedulePagerAdapter @JvmOverloads constructor(
    private val analyticsTrackUseCase: EventTracker =
        ProductCore.getInstance().getAppComponent<AnalyticsComponent>().eventTracker
) : ViewPager.SimpleOnPageChangeListener() {
    private var pageInfo: Map<Int, ScheduleTabVisitEvent> = emptyMap()
    private var selectedPosition: Int? = null

    open fun setPages(pages: List<SchedulePageViewModel>) {
        // Indexes follow list order, which must match the pager's page order.
        pageInfo = pages.mapIndexed { i, page -> i to ScheduleTabVisitEvent(pageName(page.pageType), page.name, i) }.toMap()
    }

    open fun trackSelectedPage() {
        // Does nothing before any selection or when the index has no prepared event, for example
        // after clearPages.
        val event = pageInfo[selectedPosition] ?: return
        analyticsTrackUseCase.trackEvent(event)
    }

    override fun onPageSelected(position: Int) {
        selectedPosition = position
        trackSelectedPage()
    }

    /**
     * Clears the stored pages.
     */
    open fun clearPages() {
        pageInfo = emptyMap()
    }

    protected open fun pageName(pageType: schedule.UrlTyped): String {
        return when (pageType) {
            ScheduleTab.SCHEDULE -> "Schedule"
            ScheduleTab.MY_AGENDA -> "My Agenda"
            else -> "Other"
        }
    }
}
