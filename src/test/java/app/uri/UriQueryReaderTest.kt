/*
 * Checks that UriQueryReader reads the query of a link with no scheme or host. A single parameter
 * is read, and the full map decodes a percent-encoded value and maps a bare key to an empty
 * string. A link with no query gives null.
 */
package app.uri

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UriQueryReaderTest {

    @Test
    fun readsTheQueryOfPathOnlyLinks() {
        val link = Uri.parse("/sessions?currentEvent=ev1&redirect=%2Fagenda&flag")

        assertEquals("ev1", UriQueryReader.getQueryParameter(link, "currentEvent"))
        assertEquals(mapOf("currentEvent" to "ev1", "redirect" to "/agenda", "flag" to ""), UriQueryReader.getQueryParameters(link))
        assertNull(UriQueryReader.getQueryParameter(Uri.parse("/sessions"), "currentEvent"))
    }
}
