/*
 * Defines the spacing and sizing every element exposes, plus the base builder whose open defaults
 * subclasses may override before build creates the element.
 */
package app.ui.element

interface LayoutElement {
    val margin: Margin
    val layout: Layout
    val padding: Padding

    abstract class ElementBuilder<T : LayoutElement> {
        /**
         * Open so a builder can change the starting layout, as the row builder does for width.
         */
        open var layout = Layout()
        open var padding = Padding()
        open var margin = Margin()

        abstract fun build(): T
    }

    enum class Priority {
        Required,
        High,
        Low
    }

    data class Layout(
        val width: SizeMode = SizeMode.WrapContent,
        val height: SizeMode = SizeMode.WrapContent,
        val gravity: Gravity = Gravity.None,
        val priority: Priority = Priority.Required,
    )

    /**
     * Values are not range-checked, so negative numbers pass through unchanged.
     */
    data class Margin(
        val start: Int = 0,
        val top: Int = 0,
        val end: Int = 0,
        val bottom: Int = 0,
    )

    data class Padding(
        val start: Int = 0,
        val top: Int = 0,
        val end: Int = 0,
        val bottom: Int = 0,
    )

    enum class SizeMode {
        WrapContent,
        MatchParent
    }

    enum class Gravity {
        Start,
        End,
        Top,
        Bottom,
        Center,
        CenterVertical,
        CenterHorizontal,
        None,
    }
}
