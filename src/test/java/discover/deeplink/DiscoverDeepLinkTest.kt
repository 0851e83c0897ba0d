package discover.deeplink

import android.net.Uri
import app.discover.usecase.DataSource
import app.discover.usecase.DayOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import recommendation.model.RecommendationType

@RunWith(RobolectricTestRunner::class)
class DiscoverDeepLinkTest {

    @Test
    fun recommendationsLinkOpensItsContainer() {
        // Each field comes from its own parameter, with container_title's %20 decoded to "For
        // you".
        val link = Uri.parse(
            "app://discover?container_type=recommendations&id=rec-1&source=eventbase&obj_types=e" +
                "&sub_type=keynote&container_title=For%20you&discover_name=Main"
        )

        // The !! makes a null result fail the test at once.
        val discoverMoreData = DiscoverParser().parse(link)!!

        assertEquals(RecommendationType.RECOMMENDATIONS, discoverMoreData.type)
        assertEquals("rec-1", discoverMoreData.id)
        assertEquals(DataSource.EVENTBASE, discoverMoreData.source)
        assertEquals("e", discoverMoreData.objType)
        assertEquals("keynote", discoverMoreData.subType)
        assertEquals("For you", discoverMoreData.containerTitle)
        assertEquals("Main", discoverMoreData.discoverName)
    }

    @Test
    fun upNextLinkReadsItsDay() {
        // An unknown timeframe such as "later" is expected to fall back to TODAY, while "tomorrow"
        // maps to TOMORROW.
        val tomorrow = DiscoverParser().parse(Uri.parse("app://discover?container_type=up_next&timeframe=tomorrow"))!!
        val other = DiscoverParser().parse(Uri.parse("app://discover?container_type=up_next&timeframe=later"))!!

        assertEquals(DayOption.TOMORROW, tomorrow.timeframe)
        assertEquals(DayOption.TODAY, other.timeframe)
    }

    @Test
    fun attendeeJourneyLinkOpensTheActivityList() {
        // list_id fills listId, kept apart from id; the title arrives decoded.
        val link = Uri.parse("app://discover?container_type=attendee_journey&id=journey&list_id=journey-1&container_title=Your%20journey")

        assertEquals(JourneyMoreData(id = "journey", title = "Your journey", listId = "journey-1"), JourneyParser().parse(link))
        // a journey link is not a session container, and a session container is no journey
        assertNull(DiscoverParser().parse(link))
        assertNull(JourneyParser().parse(Uri.parse("app://discover?container_type=featured_sessions")))
    }
}
