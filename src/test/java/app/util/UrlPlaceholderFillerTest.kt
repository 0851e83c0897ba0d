/*
 * Starts the running program, has the product build a catalog, expands one link through it and
 * compares the whole resulting string. The stop after each test ends the program, so the next one
 * starts from nothing.
 */
package app.util

import androidx.test.core.app.ApplicationProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Link placeholders: a web link's "{:...:}" placeholders are filled from the attendee's data (the
 * program's UrlPlaceholderFiller, ProductCore.createCatalog); one without a value is dropped, with
 * its query parameter.
 */
@RunWith(RobolectricTestRunner::class)
class UrlPlaceholderFillerTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun aProfilePlaceholderAfterAnUnfilledOneIsDroppedWithItsParameter() {
        ProgramStart.start()
        // Both placeholders have no value here. The first sits in the path and is simply emptied.
        // The second is a query value, so its "c" parameter goes with it.
        val link = "https://x.example/p/{:user.name:}?c={:user.user_profile_data.company:}&a=1"
        val expanded = ProductCore.getInstance().createCatalog().expandPlaceholders(ApplicationProvider.getApplicationContext(), link)
        // In the result the path ends at the emptied segment, and the query keeps only a=1 after
        // the "?".
        assertEquals("https://x.example/p/?a=1", expanded)
    }
}
