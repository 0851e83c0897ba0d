/*
 * Gives container builders an ordered list of child builders that are built together on demand.
 */
package app.ui.element

/**
 * Element that holds child elements, built through a [ContainerBuilder].
 */
abstract class ContainerElement : LayoutElement {
    abstract class ContainerBuilder<T : ContainerElement> : LayoutElement.ElementBuilder<T>() {
        val children: MutableList<LayoutElement.ElementBuilder<*>> = mutableListOf()

        /**
         * Children build in insertion order; a builder added twice is built twice.
         */
        protected fun buildChildren(): List<LayoutElement> = children.map { it.build() }

        fun <E : LayoutElement.ElementBuilder<*>> addChild(element: E) {
            children.add(element)
        }
    }
}
