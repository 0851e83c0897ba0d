package app.content

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.DimenIds
import app.resources.IntegerResources
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.resources.ResourceIdsOne
import app.util.Logger
import app.util.ViewUtil
import com.selbero.azimov.view.BottomBarView

/**
 * Private, so items come only from BarItemBuilder.build(); constructing one also adds its tab to
 * the bar.
 */
open class BottomBarItem private constructor(builder: BarItemBuilder) {
    private val labelView: TextView?
    private val iconView: ImageView?
    private val rootView: View
    private val iconColor: Int

    init {
        // A builder without a bar fails here with IllegalStateException, before any view is
        // inflated.
        val bottomBarView = builder.bottomBar
            ?: error("BarItemBuilder was not attached to a BottomBarView")

        rootView = inflateView(bottomBarView)
        // A non-null colorOverride wins over the theme color; the result tints the icon and colors
        // the label text.
        iconColor = builder.colorOverride
            ?: Theme.ColorLookup.of(bottomBarView.context)
                .withResId(ResourceIdsOne.barItemColor)
                .resolveColor()

        // setup view references and initial state
        iconView = rootView.findViewById(ResourceIds2.barItemIcon)
        // A missing view is only logged, and the matching setIcon or setLabel call then does
        // nothing.
        if (iconView == null) {
            Logger.error("BarItem", "ImageView missing from bottom bar view")
        }
        labelView = rootView.findViewById(ResourceIds2.barItemLabel)
        if (labelView == null) {
            Logger.error("BarItem", "TextView missing from bottom bar view")
        }

        // setIcon and setLabel read iconColor, so these calls must stay after it is assigned.
        setTag(builder.tag)
        setIcon(builder.icon, builder.iconVisible)
        setLabel(builder.label, builder.labelVisible)
        // Set from the label even when the label is hidden, so icon-only tabs still carry a
        // description.
        rootView.contentDescription = builder.label
        rootView.setOnClickListener(builder.clickListener)

        // layout and add as tab to bottom bar view
        addToBar(bottomBarView)
    }

    private fun addToBar(view: BottomBarView) {
        // Zero width with weight 1 makes tabs of equal weight share a horizontal bar's width
        // evenly.
        val layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
        // add to bottom bar
        view.addTab(rootView, layoutParams)
        // The bar is shown once any tab has been added.
        view.visibility = View.VISIBLE
    }

    private fun setIcon(icon: Drawable?, visible: Boolean) {
        // With no icon, the view keeps its layout's visibility, even if hiding was requested.
        if (icon == null) {
            return
        }
        iconView?.run {
            if (!visible) {
                visibility = View.GONE
            } else {
                // mutate() keeps the tint from reaching other users of the same drawable's shared
                // state.
                ViewUtil.tintDrawable(icon.mutate(), iconColor)
                setImageDrawable(icon)
                visibility = View.VISIBLE
            }
        }
    }

    fun setLabel(label: CharSequence, visible: Boolean) {
        // An empty label leaves the view untouched, even when a hide was requested.
        if (labelView == null || label.isEmpty()) {
            return
        }
        if (!visible) {
            labelView.visibility = View.GONE
        } else {
            labelView.run {
                setTextColor(iconColor)
                // Theme keys take priority, with the dimension and integer resources as fallback.
                textSize = Theme.getDimenOrResource("bottombar_textSize", DimenIds.barItemTextSize)
                setTypeface(null, Theme.getIntOrResource("bottombar_textStyle", IntegerResources.barItemTextStyle))
                text = label
            }
        }
    }

    private fun inflateView(bottomBarView: BottomBarView): View {
        return LayoutInflater.from(bottomBarView.context)
            .inflate(ResourceIds.barItemLayout, bottomBarView, false)
    }

    /**
     * Helper method to set the tag of the generated view.
     *
     * @param tag The object to set the tag to.
     */
    private fun setTag(tag: Any?) {
        rootView.tag = tag
    }

    /**
     * Helper class for creating a bottom bar item for a [BottomBarView].
     */
    open class BarItemBuilder(internal val label: CharSequence, internal val icon: Drawable?) {
        internal var tag: Any? = null
        internal var bottomBar: BottomBarView? = null
        internal var colorOverride: Int? = null
        internal var clickListener: View.OnClickListener? = null
        /**
         * The icon shows by default only when one was given.
         */
        internal var iconVisible = icon != null
        internal var labelVisible = true

        /**
         * Set an object as the tag of the generated view.
         *
         * @param tag An object to set the views tag to.
         * @return A reference to the builder.
         */
        open fun setTag(tag: Any?): BarItemBuilder {
            this.tag = tag
            return this
        }

        /**
         * Attach the generated view to a parent view.
         *
         * @param bottomBar The bottom bar view to append the new tab to.
         * @return A reference to the builder.
         */
        open fun setBottomBar(bottomBar: BottomBarView?): BarItemBuilder {
            this.bottomBar = bottomBar
            return this
        }

        /**
         * Construct a new bottom bar item and append it to the bottom bar supplied to
         * this builder.
         *
         * @return A newly constructed bottom bar item.
         */
        open fun build(): BottomBarItem {
            // Each call makes a new item and adds another tab to the bar.
            return BottomBarItem(this)
        }

        /**
         * Hide the label TextView, this is useful for adding an icon only tab to a [BottomBarView].
         *
         * @return A reference to the builder.
         */
        fun hideLabel(): BarItemBuilder {
            labelVisible = false
            return this
        }

        /**
         * Set an implementation that should be called when the generated view is clicked.
         *
         * @param listener A listener with the logic that should be performed when this view is clicked.
         * @return A reference to the builder.
         */
        open fun setClickListener(listener: View.OnClickListener?): BarItemBuilder {
            this.clickListener = listener
            return this
        }

        /**
         * Set an action that should be performed when this view is clicked.
         *
         * @param action A runnable with the logic that should be performed when this view is clicked.
         * @return A reference to the builder.
         */
        open fun setClickAction(action: Runnable?): BarItemBuilder {
            // A null action clears any listener set earlier.
            this.clickListener = if (action == null) {
                null
            } else {
                View.OnClickListener { view -> runWithView(action, view) }
            }
            return this
        }

        /**
         * The clicked view is ignored.
         */
        private fun runWithView(action: Runnable, view: View) {
            action.run()
        }

        /**
         * Override the default item color used for the [TextView] and [ImageView].
         *
         * @param color The override color value to use.
         * @return A reference to the builder.
         */
        fun setColorOverride(color: Int?): BarItemBuilder {
            this.colorOverride = color
            return this
        }
    }

    companion object
}
