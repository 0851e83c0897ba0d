/*
 * Describes an immutable progress indicator, made through a Builder that checks its fields before
 * constructing it.
 */
package app.ui.element

import app.ui.element.LayoutElement.ElementBuilder
import app.ui.element.LayoutElement.Layout
import app.ui.element.LayoutElement.Margin
import app.ui.element.LayoutElement.Padding

class ProgressBarElement internal constructor(
    val type: ProgressType,
    val altText: String,
    val progress: Int?,
    val secondaryProgress: Int?,
    override val layout: Layout,
    override val padding: Padding,
    override val margin: Margin
) : LayoutElement {

    enum class ProgressType {
        SpinnerIcon, SpinnerSmall, SpinnerLarge, BarIndeterminate, BarDeterminate
    }

    /**
     * Layout, padding and margin come from ElementBuilder.
     */
    class Builder : ElementBuilder<ProgressBarElement>() {
        var type: ProgressType = ProgressType.SpinnerIcon
        lateinit var altText: String
        var progress: Int? = null
        var secondaryProgress: Int? = null

        override fun build(): ProgressBarElement {
            // altText is lateinit, so build fails with IllegalArgumentException unless it was
            // assigned.
            require(this::altText.isInitialized) { "No alt text set on the progress bar" }
            // A null progress passes unchecked. A value such as 150 fails, while 0 and 100 pass
            // because the range is inclusive.
            progress?.let { require(it in 0..100) { "$it is not in the range [0,100]" } }
            return ProgressBarElement(
                type,
                altText,
                progress,
                secondaryProgress,
                layout, padding, margin)
        }
    }

}
