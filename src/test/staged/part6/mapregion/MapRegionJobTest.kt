package mapregion

import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import map.MapComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Maps: the map screen that the program registers reads its map regions from the downloaded
 * event database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class MapRegionJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun mapRegionComesFromTheEventDatabase() {
        ProgramStart.start()
        val map = ProductCore.getInstance().getModule(MapComponent::class.java)

        val region = map.mapStore.getMapRegion(1)!!.blockingGet()!!

        assertEquals("Congress Centre", region.name)
        assertEquals(17, region.zoomLevel)
    }
}
