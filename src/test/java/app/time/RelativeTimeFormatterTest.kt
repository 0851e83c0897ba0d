/*
 * Builds a RelativeTimeFormatter with the DAYS unit and a fixed date format, formats times against
 * a fixed now, and compares the result with SimpleDateFormat's output for the same instant.
 */
package app.time

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RelativeTimeFormatterTest {
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    /**
     * A fixed instant in epoch milliseconds, so the results do not depend on the clock.
     */
    private val now = 1_700_000_000_000L

    private fun formatted(time: Long) = RelativeTimeFormatter.Builder().dateFormat(format)
        .unit(RelativeTimeFormatter.TimeUnit2.DAYS).time(time).build().format(now)

    @Test
    fun timesWithinADayAreRelativeAndOlderOnesUseTheDateFormat() {
        // Two days is 2 × 86,400,000 = 172,800,000 ms back, beyond the DAYS unit, so the plain
        // date format is expected.
        val twoDaysAgo = now - 2 * 86_400_000L
        assertEquals(format.format(Date(twoDaysAgo)), formatted(twoDaysAgo))
        // Five minutes is 300,000 ms back, inside a day, so relative text is expected instead of
        // the date.
        val fiveMinutesAgo = now - 5 * 60_000L
        assertNotEquals(format.format(Date(fiveMinutesAgo)), formatted(fiveMinutesAgo))
        assertEquals("5 minutes ago", formatted(fiveMinutesAgo))
    }
}
