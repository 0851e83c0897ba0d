/*
 * Describes a row of child elements laid out in one orientation. Each child builder is turned into
 * its element when build runs, and build fails with IllegalArgumentException if no child was
 * added.
 */
package app.ui.element

data class ActionElementRowLayout(
    val children: List<LayoutElement>,
    override val layout: LayoutElement.Layout,
    override val padding: LayoutElement.Padding,
    override val margin: LayoutElement.Margin,
    val orientation: Orientation
) : ContainerElement() {

    enum class Orientation {
        Vertical,
        Horizontal
    }

    class ActionRowLayoutBuilder : ContainerElement.ContainerBuilder<ActionElementRowLayout>() {
        /**
         * Rows default to matching the parent's width, unlike the wrap-content default of other
         * builders.
         */
        override var layout: LayoutElement.Layout =
            LayoutElement.Layout(width = LayoutElement.SizeMode.MatchParent)
        private var orientation: Orientation = Orientation.Horizontal

        override fun build(): ActionElementRowLayout {
            require(children.isNotEmpty())
            return ActionElementRowLayout(buildChildren(), layout, padding, margin, orientation)
        }
    }
}
