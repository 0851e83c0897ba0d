/*
 * Serves as a one-row RecyclerView adapter for the today header, keeping the latest header model
 * and window insets in fields and rebinding position 0 whenever either changes. Each bind passes
 * both values to HeaderViewHolder together, so an insets update also redraws the header, and the
 * reverse.
 */
package app.today

import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader

class HeaderAdapter(
    private val imageLoader: ImageLoader,
    private val carouselAdapter: ActionListAdapter,
) : RecyclerView.Adapter<HeaderViewHolder>() {
    private var header: TodayHeaderVM = TodayHeaderVM()
    private var windowInsets: WindowInsetsCompat? = null

    fun setHeader(header: TodayHeaderVM) {
        // Comparing with equals skips a redundant rebind when an equal header arrives again.
        if (this.header != header) {
            this.header = header
            // A non-empty payload lets the default item animator reuse the same holder. The
            // default payload path still ends in the full onBindViewHolder below.
            notifyItemChanged(
                0,
                header,
            )
        }
    }

    fun setWindowInsets(windowInsetsCompat: WindowInsetsCompat) {
        windowInsets = windowInsetsCompat
        // Unlike setHeader, this always notifies, even for unchanged insets.
        notifyItemChanged(
            0,
            windowInsetsCompat,
        )
    }

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        return HeaderViewHolder(parent, imageLoader, carouselAdapter)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.bind(header, windowInsets)
    }
}
