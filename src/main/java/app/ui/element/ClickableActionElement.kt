/*
 * Wraps exactly one element with an action and takes that element's layout, padding and margin, so
 * the wrapper occupies the same space.
 */
package app.ui.element

import app.action.Action

data class ClickableActionElement(
    val element: LayoutElement,
    val action: Action,
    val tappingEnabled: Boolean
) : ContainerElement() {
    private val children = listOf(element)
    override val layout = element.layout
    override val padding: LayoutElement.Padding = element.padding
    override val margin: LayoutElement.Margin = element.margin

    class ClickableActionElementBuilder :
        ContainerElement.ContainerBuilder<ClickableActionElement>() {

        lateinit var clickableAction: Action
        /**
         * Tapping stays enabled unless switched off.
         */
        var tappingEnabled: Boolean = true

        override fun build(): ClickableActionElement {
            // The child check runs before the action check, so a builder missing both reports the
            // missing child.
            require(children.isNotEmpty()) { "No child has been added" }
            if (!this::clickableAction.isInitialized) {
                throw IllegalArgumentException("No clickableAction has been set")
            }
            // Only the first added child is built; any later children are ignored.
            return ClickableActionElement(
                children.first().build(), //ClickableAction responsible for single child
                clickableAction,
                tappingEnabled
            )
        }
    }
}
