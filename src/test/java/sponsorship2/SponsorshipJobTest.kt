/*
 * Starts the whole program to check the sponsorship flow in two ways. The component's repository
 * must emit promo data whose assets come from the backend. A click on a banner row bound by hand
 * must send an ad-click analytics event. The first test casts to the component's implementation to
 * reach its repository. The second adds a recording analytics service to the toolbar state of the
 * screen view before it binds the row.
 */
package sponsorship2

import android.view.LayoutInflater
import android.widget.FrameLayout
import app.analytics2.AnalyticsService
import app.analytics2.Event
import app.analytics2.Screen
import app.analytics2.Trackable
import app.session2.ScreenView
import app.sponsorship2.SponsorshipViewHolder
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import session.User
import sponsorship.SponsorshipViewModel
import sponsorship5.SponsorshipData

/**
 * Sponsorship: the sponsorship component that ScheduleFeatureModule registers fetches the event's
 * promo banners from the sponsorship service (the backend's /schedule/promo, made from the seed's
 * advertising banners) for the schedule's sponsored rows; a click on a banner row is tracked as an ad click.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class SponsorshipJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun promoBannersComeFromTheSponsorshipService() {
        ProgramStart.start()
        // The cast to the implementation is what exposes sponsorshipRepository; it fails if
        // another implementation is registered.
        val sponsorship = ProductCore.getInstance().getComponent(SponsorshipComponent::class.java) as SponsorshipComponentImpl

        var promos: SponsorshipData? = null
        // Emissions with no assets are skipped, so promos is set only once data with banners has
        // arrived.
        sponsorship.sponsorshipRepository.observeSponsorship().filter { it.assets.isNotEmpty() }.subscribe { promos = it }
        // the repository works on the main thread's coroutine scope: run the looper until the fetch lands
        val shown = ProgramStart.await { promos }

        // The two alt texts, in this order, are the banners the backend serves.
        assertEquals(listOf("Gold sponsor", "Silver sponsor"), shown.assets.map { it.altText })
    }

    @Test
    fun bannerClickIsTrackedAsAnAdClick() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        val sent = mutableListOf<Event>()
        // The recording service is added before show(), and every event it is asked to track is
        // appended to sent.
        ProductCore.getInstance().getComponent(ScreenView::class.java).toolbarState.apply {
            add(object : AnalyticsService {
                override fun identify(user: User?) {}
                override fun track(event: Event) { sent += event }
                override fun screen(screen: Screen) {}
                override fun group(trackable: Trackable?) {}
            })
            show()
        }
        // The row is inflated with a throwaway FrameLayout as parent, without being attached, and
        // gets a main-dispatcher scope.
        val row = SponsorshipViewHolder(LayoutInflater.from(main).inflate(app.schedule.R.layout.item_sponsorship, FrameLayout(main), false), CoroutineScope(Dispatchers.Main))
        // The URL and alt text bound here are what the click event must carry.
        row.bind(SponsorshipViewModel(ObjectIdentifier(ObjectType("sponsorship"), "1"), null, emptyList(), "Gold sponsor", "#FFFFFF", "https://example.org/gold", "#000000"))

        row.itemView.performClick()
        // Idling lets work that the click posts to the main thread run before sent is read.
        ProgramStart.idle()

        // Only ad_banner_click.v2 events are compared; their properties must name the schedule
        // screen plus the bound URL and alt text.
        assertEquals(listOf(mapOf("screen" to "schedule", "url" to "https://example.org/gold", "alttext" to "Gold sponsor")),
            sent.filter { it.name == "ad_banner_click.v2" }.map { it.properties })
    }
}
