/*
 * Holds an immutable button description that its builder produces once the required text is
 * checked; style, icon, action and colors are carried through unchanged.
 */
package app.ui.element

import android.graphics.drawable.Icon
import app.action.Action

data class ButtonActionElement(
    val type: ButtonStyle,
    val icon: Icon?,
    val text: String,
    val action: Action?,
    val color: Int?,
    val onColor: Int?,
    override val layout: LayoutElement.Layout,
    override val padding: LayoutElement.Padding,
    override val margin: LayoutElement.Margin,
) : LayoutElement {

    enum class ButtonStyle {
        Contained,
        Outlined,
        Text
    }

    class ButtonActionElementBuilder : LayoutElement.ElementBuilder<ButtonActionElement>() {
        private var icon: Icon? = null
        lateinit var text: String
        var action: Action? = null
        var color: Int? = null
        var onColor: Int? = null
        /**
         * Buttons are Contained unless the caller picks Outlined or Text.
         */
        var type = ButtonStyle.Contained

        override fun build(): ButtonActionElement {
            // lateinit gives no default text, so building without assigning it fails here with
            // IllegalArgumentException instead of an uninitialized-property error.
            if (!this::text.isInitialized) {
                throw IllegalArgumentException("No button text has been set")
            }
            return ButtonActionElement(
                type,
                icon,
                text,
                action,
                color,
                onColor,
                layout,
                padding,
                margin,
            )
        }
    }
}
