/*
 * Checks how Settings resolves a key: from a resource of that name, from a CachePrefs value stored
 * under Settings.cacheKey, or else from the caller's default. It also checks that AppConfig and
 * ResourceIds read the same resources.
 */
package app.resources

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.config2.AppConfig
import app.content.CachePrefs
import com.selbero.azimov.HostController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Settings: a key is answered by a resource of that name, else by the caller's default; a read
 * value is cached; AppConfig's defaults come from resources; numeric ids in the code keep their
 * values (public.xml).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class SettingsJobTest {

    @Test
    fun valuesComeFromResourcesCacheOrDefaults() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The default "unused" must not come back, since a string resource of that name exists.
        assertEquals(context.getString(R.string.API_url_prefix_secure), Settings.getString("API_url_prefix_secure", "unused"))
        assertEquals("fallback", Settings.getString("CONFIG_no_such_setting", "fallback"))

        CachePrefs.getInstance().putString(Settings.cacheKey("CONFIG_cached_setting"), "cached")
        // No resource answers this key, so the cached value is returned in place of the default.
        assertEquals("cached", Settings.getString("CONFIG_cached_setting", "fallback"))

        // The schedule's start hour must be the integer resource's value.
        assertEquals(context.resources.getInteger(R.integer.schedule_hour_day_start), AppConfig.getScheduleHourDayStart())
        // resIdC must equal the layout's generated id.
        assertEquals(R.layout.map_detail_section, ResourceIds.resIdC)
    }
}
