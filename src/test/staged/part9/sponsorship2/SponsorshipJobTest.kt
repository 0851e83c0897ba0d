package sponsorship2

import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sponsorship5.SponsorshipData

/**
 * Sponsorship: the sponsorship component that ScheduleFeatureModule registers fetches the event's
 * promo banners from the sponsorship service (the backend's /schedule/promo, made from the seed's
 * advertising banners) for the schedule's sponsored rows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class SponsorshipJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun promoBannersComeFromTheSponsorshipService() {
        ProgramStart.start()
        val sponsorship = ProductCore.getInstance().getComponent(SponsorshipComponent::class.java) as SponsorshipComponentImpl

        var promos: SponsorshipData? = null
        sponsorship.sponsorshipRepository.observeSponsorship().filter { it.assets.isNotEmpty() }.subscribe { promos = it }
        // the repository works on the main thread's coroutine scope: run the looper until the fetch lands
        val end = System.currentTimeMillis() + 15_000
        while (promos == null && System.currentTimeMillis() < end) {
            ProgramStart.idle()
            Thread.sleep(50)
        }

        assertEquals(listOf("Gold sponsor", "Silver sponsor"), promos?.assets?.map { it.altText })
    }
}
