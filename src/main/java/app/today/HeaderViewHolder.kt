/*
 * Binds the Today header, which has a greeting title pushed below the top system inset, a
 * horizontal carousel of cards that snaps items to the centre, and a background image loaded with
 * a crossfade. The init block sets up the font, the carousel's layout manager, snapping, dividers
 * and edge glow once per holder. After that, bind can be called for each new header: it always
 * updates the text, cards and image, but only redoes the padding when the insets change.
 */
package app.today

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.Theme
import app.schedule.ColorResources
import app.schedule.DrawableResources
import app.util.CustomFontManager
import binding.TodayBinding
import coil.ImageLoader
import coil.request.ImageRequest
import com.selbero.azimov.Controller

class HeaderViewHolder(
        private val binding: TodayBinding,
        private val imageLoader: ImageLoader, private val carouselAdapter: ActionListAdapter
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Inflates the header layout without attaching it to the parent, because the RecyclerView
     * attaches holder views itself.
     */
    constructor(parent: ViewGroup, imageLoader: ImageLoader, carouselAdapter: ActionListAdapter) : this(TodayBinding.inflate(LayoutInflater.from(parent.context), parent, false), imageLoader, carouselAdapter)

    private val snapHelper = CenterSnapHelper(binding.root.context)
    /**
     * Keeps the layout's own top padding so every bind adds the inset to this base instead of to
     * the last result: with a base of 16 and an inset of 24 the padding is 40 on every bind, never
     * 64.
     */
    private val greetingPaddingTop = binding.titleView.paddingTop
    private var lastInsets: WindowInsetsCompat? = null


    fun bind(header: TodayHeaderVM, insets: WindowInsetsCompat?) {
        // Skips the padding work when the same insets arrive again; null insets count as a top
        // inset of 0.
        if(lastInsets != insets) {
            lastInsets = insets

            binding.titleView.apply {
                setPadding(paddingLeft, greetingPaddingTop + (insets?.systemWindowInsetTop ?: 0), paddingRight, paddingBottom)
            }
        }
        binding.titleView.text = header.greeting
        carouselAdapter.submitList(header.cards)

        binding.imageView.also {
            // Each bind enqueues a new request into the image view with a 400 ms crossfade.
            ImageRequest.Builder(it.context).data(header.backgroundImage).target(it).crossfade(400).build().also(imageLoader::enqueue)
        }
    }

    init {
        CustomFontManager.getInstance(Controller.getAppContext()).applyCustomFont(binding.titleView)

        snapHelper.attachToRecyclerView(binding.recyclerView)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(binding.root.context, LinearLayout.HORIZONTAL, false)
            adapter = carouselAdapter

            val dividerItemDecoration =
                    DividerItemDecoration(context, LinearLayout.HORIZONTAL)
                            .apply {
                                this.setDrawable(context.getDrawable(DrawableResources.today_carousel_divider)!!)
                            }
                            .also(this::addItemDecoration)

            val scrollingEdgeColor = Theme.getColor(context, ColorResources.scroll_edge_color)

            // Edge glows take the theme's scroll edge colour, which is read once when the holder
            // is built.
            edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
                override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                    return super.createEdgeEffect(view, direction).apply {
                        setColor(scrollingEdgeColor)
                    }
                }
            }
        }
    }
}
