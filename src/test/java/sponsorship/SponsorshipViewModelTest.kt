/*
 * Checks how SponsorshipViewModel chooses among banner images by width. It picks the narrowest
 * image that is at least the requested width, or else the widest one, and returns null when there
 * are no images.
 */
package sponsorship

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SponsorshipViewModelTest {
    /**
     * Each width w becomes an image with URL suffix w, width w and height w/2.
     */
    private fun banner(vararg widths: Int) = SponsorshipViewModel(
        ObjectIdentifier(ObjectType("sponsorship"), "1"), null,
        widths.map { SponsorshipViewModel.ImageViewModel("https://img/$it", it, it / 2) },
        "Sponsor", "#FFFFFF", null, "#000000"
    )

    @Test
    fun bannerPicksTheNarrowestImageWideEnoughElseTheWidest() {
        val sponsor = banner(1200, 300, 600)
        // For 500 the wide-enough images are 600 and 1200, so 600 wins; for 2000 none is wide
        // enough and the widest, 1200, is returned.
        assertEquals("https://img/600", sponsor.getClosestImageUrl(500))
        assertEquals("https://img/1200", sponsor.getClosestImageUrl(2000))
        // Of widths 1200, 300 and 600, the ones at least 600 wide are kept, in their given order.
        assertEquals(listOf("https://img/1200", "https://img/600"), sponsor.getImageUrls(600))
        assertNull(banner().getClosestImageUrl(100))
    }
}
