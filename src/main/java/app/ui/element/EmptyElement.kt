/*
 * Supplies one shared element with wrap-content size and zero spacing.
 */
package app.ui.element

object EmptyElement : LayoutElement {
    override val layout = LayoutElement.Layout()
    override val padding = LayoutElement.Padding()
    override val margin = LayoutElement.Margin()
}
