/*
 * Describes an image element; its builder insists on an image, defaults the type to Icon and
 * leaves alt text and tint null when unset.
 */
package app.ui.element

import android.graphics.drawable.Icon

data class ImageActionElement(
    val imageType: ImageType,
    val image: Icon,
    val altText: String?,
    val tint: Int?,
    override val layout: LayoutElement.Layout,
    override val padding: LayoutElement.Padding,
    override val margin: LayoutElement.Margin,
) : LayoutElement {

    enum class ImageType {
        Icon,
        Small,
        Large
    }

    class ImageActionElementBuilder : LayoutElement.ElementBuilder<ImageActionElement>() {
        lateinit var image: Icon

        var altText: String? = null

        var tint: Int? = null

        var imageType = ImageType.Icon

        override fun build(): ImageActionElement {
            // Without this check an unset lateinit image would throw
            // UninitializedPropertyAccessException; the caller gets IllegalArgumentException
            // instead.
            if (!this::image.isInitialized) {
                throw IllegalArgumentException("No image has been set")
            }
            return ImageActionElement(imageType, image, altText, tint, layout, padding, margin)
        }
    }
}
