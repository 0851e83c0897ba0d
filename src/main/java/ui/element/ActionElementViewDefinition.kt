/*
 * Describes a container element that ties an Action and an IconSize to exactly one child layout
 * element. Its Builder checks that a child, an action and a style were all set before it creates
 * the definition, and it rejects more than one child.
 */
package ui.element

import app.action.Action
import app.action.IconSize
import app.ui.element.ContainerElement
import app.ui.element.EmptyElement
import app.ui.element.LayoutElement

data class ActionElementViewDefinition internal constructor(
    private val action: Action,
    private val style: IconSize,
    val element: LayoutElement = EmptyElement,
    override val layout: LayoutElement.Layout = LayoutElement.Layout(),
    override val padding: LayoutElement.Padding = LayoutElement.Padding(),
    override val margin: LayoutElement.Margin = LayoutElement.Margin(),
) : ContainerElement() {

    class Builder : ContainerElement.ContainerBuilder<ActionElementViewDefinition>() {

        lateinit var action: Action
        lateinit var style: IconSize

        override fun build(): ActionElementViewDefinition {
            // The checks run in this order, so when nothing is set, the missing child is the error
            // reported.
            if (children.isEmpty()) {
                throw IllegalArgumentException("No children have been added")
            }
            if (!::action.isInitialized) {
                throw IllegalArgumentException("No action has been set")
            }
            if (!::style.isInitialized) {
                throw IllegalArgumentException("No style has been set")
            }
            // single() throws when more than one child was added.
            val child = children.single()
            // The child's builder is built here, so the definition holds a finished element, while
            // layout, padding and margin come from the container builder.
            return ActionElementViewDefinition(action, style, child.build(), layout, padding, margin)
        }
    }
    private val children = listOf(element)
}
