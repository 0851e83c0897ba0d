/*
 * Checks the trackers that BarcodeTrackerFactory makes for one overlay, driving their callbacks
 * the way the barcode detector would. The factory takes the overlay and a callback for ScanResult.
 * create gives the tracker for one barcode. That tracker adds the barcode's graphic to the
 * overlay, reports the code, and removes the graphic when the barcode goes missing.
 */
package com.pritelor.core.barcode

import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.vision.barcode.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scanner.ScanResult

@RunWith(RobolectricTestRunner::class)
class BarcodeTrackerFactoryTest {

    @Test
    fun aNewBarcodeIsReportedOnceAndOutlinedUntilItLeavesTheView() {
        val overlay = GraphicOverlay<BarcodeGraphic>(ApplicationProvider.getApplicationContext(), null)
        val reported = mutableListOf<String>()
        val barcode = Barcode().apply { rawValue = "ATTENDEE-42" }

        // The callback appends every reported code, so a second report of the same barcode would
        // show as a second entry.
        val tracker = BarcodeTrackerFactory(overlay) { result: ScanResult -> reported += result.code }
            .create(barcode)
        tracker.onNewItem(1, barcode)
        // An update after the first sighting must not report the code again: the list below holds
        // it once.
        tracker.onUpdate(null, barcode)

        assertEquals(listOf("ATTENDEE-42"), reported)
        assertEquals("ATTENDEE-42", overlay.firstGraphic.barcode.rawValue)

        // Missing removes the barcode's graphic, leaving the overlay with none.
        tracker.onMissing(null)
        assertNull(overlay.firstGraphic)
    }

    @Test
    fun aBarcodeBackInViewIsOutlinedAgain() {
        val overlay = GraphicOverlay<BarcodeGraphic>(ApplicationProvider.getApplicationContext(), null)
        val barcode = Barcode().apply { rawValue = "ATTENDEE-42" }

        // The callback is ignored here; only the overlay is checked.
        val tracker = BarcodeTrackerFactory(overlay) { }.create(barcode)
        tracker.onNewItem(1, barcode)
        tracker.onMissing(null)
        // the same barcode is seen again: its outline comes back
        tracker.onUpdate(null, barcode)

        // Safe calls, since the overlay is empty if the update did not bring the outline back.
        assertEquals("ATTENDEE-42", overlay.firstGraphic?.barcode?.rawValue)
    }
}
