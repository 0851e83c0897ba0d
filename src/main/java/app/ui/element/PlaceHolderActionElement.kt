/*
 * Describes a placeholder element of one chosen kind, such as icon, image, text or button, built
 * only after its kind has been set.
 */
package app.ui.element

data class PlaceHolderActionElement(
    val type: PlaceholderType,
    override val layout: LayoutElement.Layout,
    override val padding: LayoutElement.Padding,
    override val margin: LayoutElement.Margin,
) : LayoutElement {
    enum class PlaceholderType {
        Icon,
        ImageSmall,
        ImageLarge,
        Text,
        TextTitle,
        TextSubtitle,
        Button
    }

    class PlaceHolderActionElementBuilder : LayoutElement.ElementBuilder<PlaceHolderActionElement>() {
        lateinit var type: PlaceholderType

        override fun build(): PlaceHolderActionElement {
            // lateinit works for the non-null enum, so the unset case is caught here and reported
            // as IllegalArgumentException.
            if (!this::type.isInitialized) {
                throw IllegalArgumentException("No placeholder type has been set")
            }
            return PlaceHolderActionElement(type, layout, padding, margin)
        }
    }
}
