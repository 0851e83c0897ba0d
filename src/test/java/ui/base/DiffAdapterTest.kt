/*
 * Checks that DiffAdapter applies a new list through a diff and reports the changes to its
 * observers once the diff has been dispatched. A minimal String adapter is used whose item
 * contents always compare equal, so observers see only inserts and removes. submit waits for the
 * completion of submitList by idling the main looper, so the observer events can be compared
 * exactly.
 */
package ui.base

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiffAdapterTest {

    private class Adapter : DiffAdapter<String>() {
        override fun createDiffCallback(oldItems: List<String>, newItems: List<String>) =
            object : DiffCallback<String>(oldItems, newItems) {
                // Contents always match, so an item kept between two lists raises no change event.
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = true
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<String> =
            object : ItemViewHolder<String>(View(parent.context)) {
                override fun bind(vm: String) {}
            }
    }

    /**
     * Returns only after the submission has completed, so the observer events are final when the
     * caller reads them.
     */
    private fun submit(adapter: Adapter, items: List<String>) {
        // The test observer on the returned stream counts its completions.
        val done = adapter.submitList(items).test()
        val until = System.currentTimeMillis() + 60_000
        // The main looper is idled every 5 ms until the submission completes or 60 seconds pass,
        // so a stalled diff cannot hang the test.
        while (done.completions() == 0L && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Fails if the deadline passed without completion.
        done.assertComplete()
    }

    @Test
    fun equalItemsStayAndOthersAreRemovedAndInsertedOnceTheDiffIsDispatched() {
        val adapter = Adapter()
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events += "insert $positionStart+$itemCount" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { events += "remove $positionStart+$itemCount" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { events += "change $positionStart+$itemCount" }
        })

        submit(adapter, listOf("a", "b"))
        // From an empty list to [a, b] the diff is a single insert of two items at position 0.
        assertEquals(listOf("insert 0+2"), events)

        events.clear()
        submit(adapter, listOf("a", "c"))
        assertEquals(2, adapter.itemCount)
        // From [a, b] to [a, c]: a stays, b at position 1 is removed and c is inserted at 1, with
        // no change event.
        assertEquals(listOf("remove 1+1", "insert 1+1"), events)
    }
}
