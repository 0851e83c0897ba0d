/*
 * A frame view that renders its bound view definition as a vertical column of text and image
 * views, and turns a click into the definition's action. Setting viewDefinition rebuilds the
 * children at once and reads styleable at that moment, so the style must be set first; a later
 * style change shows only after the next definition is set. The click listener looks up the action
 * at click time, so it always follows whichever definition is bound then.
 */
package actions.view

import android.content.Context
import android.util.AttributeSet
import android.util.SizeF
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.action.Action
import app.ui.element.ActionElementRowLayout
import app.ui.element.ButtonActionElement
import app.ui.element.ClickableActionElement
import app.ui.element.EmptyElement
import app.ui.element.ImageActionElement
import app.ui.element.LayoutElement
import app.ui.element.TextActionElement
import ui.element.ActionElementViewDefinition

/**
 * One action of an ActionViewRow: shows the texts and images of its view definition and hands
 * the action to the click listener.
 */
class ActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    data class SizeSet(val main: SizeF, val small: SizeF, val overflow: SizeF)
    data class PaddingSet(val main: SizeF, val small: SizeF, val overflow: SizeF)
    data class TextStyle(val size: Float, val color: Int, val style: Int, val bold: Boolean)
    data class BackgroundStyle(val color: Int)
    /**
     * Within this class, render reads only the background and line1 to line3 from the style: line1
     * styles titles, line2 subtitles and line3 plain text.
     */
    data class Style(
        val sizes: SizeSet,
        val paddings: PaddingSet,
        val line1: TextStyle,
        val line2: TextStyle,
        val line3: TextStyle,
        val background: BackgroundStyle,
    )

    var styleable: Style? = null
    private var listener: ((Action) -> Unit)? = null

    var viewDefinition: ActionElementViewDefinition? = null
        /**
         * Renamed on the JVM because the explicit setViewDefinition function below would otherwise
         * clash with the setter's generated name.
         */
        @JvmName("assignViewDefinition") set(value) {
            field = value
            render(value)
        }

    /**
     * Java-friendly entry point; it goes through the property setter, so it re-renders too.
     */
    fun setViewDefinition(definition: ActionElementViewDefinition) {
        viewDefinition = definition
    }

    fun setActionOnClickListener(listener: (Action) -> Unit) {
        this.listener = listener
        // When no definition is bound, or no element in it carries an action, the click does
        // nothing.
        setOnClickListener { viewDefinition?.element?.let(::actionOf)?.let(listener) }
    }

    /** The action that a click on [element] starts: its clickable or button element's. */
    private fun actionOf(element: LayoutElement): Action? = when (element) {
        is ClickableActionElement -> element.action
        is ButtonActionElement -> element.action
        is ActionElementRowLayout -> element.children.firstNotNullOfOrNull(::actionOf)
        else -> null
    }

    /** True while no definition, or only an empty element, is bound. */
    fun isEmptyAction(): Boolean = viewDefinition?.element.let { it == null || it == EmptyElement }

    private fun render(definition: ActionElementViewDefinition?) {
        // Children are rebuilt from scratch on every call; a null definition leaves the view
        // empty.
        removeAllViews()
        if (definition == null) return
        // Without a style the background color is 0, which is fully transparent.
        setBackgroundColor(styleable?.background?.color ?: 0)
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        addElement(column, definition.element)
        addView(column)
    }

    private fun addElement(column: LinearLayout, element: LayoutElement) {
        // Rows are flattened: their children go into the same vertical column one after another,
        // and a clickable wrapper draws only its inner element.
        when (element) {
            is ActionElementRowLayout -> element.children.forEach { addElement(column, it) }
            is ClickableActionElement -> addElement(column, element.element)
            is TextActionElement -> column.addView(TextView(context).apply {
                text = element.text
                // The when is used as an expression, so it must name every TextType; a new text
                // type needs a line style here before this compiles.
                val line = when (element.type) {
                    TextActionElement.TextType.Title -> styleable?.line1
                    TextActionElement.TextType.Subtitle -> styleable?.line2
                    TextActionElement.TextType.Text -> styleable?.line3
                }
                // textSize is taken in sp, so the style's pixel size is divided by scaledDensity:
                // a size of 42 at scaledDensity 3 gives 14sp.
                line?.let { setTextColor(it.color); textSize = it.size / resources.displayMetrics.scaledDensity }
                // Applied after the line style, so an element's tint wins over the style's color.
                element.tint?.let { setTextColor(it) }
            })
            is ImageActionElement -> column.addView(android.widget.ImageView(context).apply {
                setImageIcon(element.image)
                // The alt text becomes the content description that accessibility services read
                // out.
                contentDescription = element.altText
                element.tint?.let { setColorFilter(it) }
            })
            else -> Unit
        }
    }
}
