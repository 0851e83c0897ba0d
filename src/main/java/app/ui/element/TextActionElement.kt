/*
 * Describes a text element with a type, a gravity and an optional tint. As a data class, it
 * compares and copies by all seven fields.
 */
package app.ui.element

import app.ui.element.LayoutElement.ElementBuilder
import app.ui.element.LayoutElement.Gravity
import app.ui.element.LayoutElement.Layout
import app.ui.element.LayoutElement.Margin
import app.ui.element.LayoutElement.Padding

data class TextActionElement internal constructor(
    val type: TextType,
    val text: String,
    val textGravity: Gravity,
    val tint: Int?,
    override val layout: Layout,
    override val padding: Padding,
    override val margin: Margin
) : LayoutElement {

    enum class TextType {
        Title, Subtitle, Text
    }

    class Builder : ElementBuilder<TextActionElement>() {
        var type: TextType = TextType.Text
        var text: String? = null
        var textGravity: Gravity = Gravity.CenterVertical
        var tint: Int? = null

        /**
         * Gives text elements a layout with Start gravity unless the caller replaces it.
         */
        override var layout: Layout = Layout(gravity = Gravity.Start)

        /**
         * A text left null becomes an empty string, so no text has to be set before build.
         */
        override fun build(): TextActionElement =
            TextActionElement(type, text ?: "", textGravity, tint, layout, padding, margin)
    }

}
