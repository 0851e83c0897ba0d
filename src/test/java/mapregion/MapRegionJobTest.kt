/*
 * Starts the program under the `behindTerms` rule, takes `MapComponent` from `ProductCore` and
 * checks that map region 1, read from the event database, has the seeded name and zoom level.
 */
package mapregion

import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import map.MapComponent
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Maps: the map screen that the program registers reads its map regions from the downloaded
 * event database.
 */
@RunWith(RobolectricTestRunner::class)
class MapRegionJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun mapRegionComesFromTheEventDatabase() {
        ProgramStart.start()
        val map = ProductCore.getInstance().getModule(MapComponent::class.java)

        // Each `!!` fails the test if no single exists for region 1 or if it yields null.
        val region = map.mapStore.getMapRegion(1)!!.blockingGet()!!

        assertEquals("Congress Centre", region.name)
        assertEquals(17, region.zoomLevel)
    }
}
