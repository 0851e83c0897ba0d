/*
 * Extension setters over the element builders, each written with apply, so it changes the receiver
 * and returns that same builder for the next call. The generic ones keep the builder's concrete
 * type B. The top-level functions build layout, padding and margin values with defaults, and the
 * two properties give a style's flags is-prefixed names. Nothing here validates a value: each
 * setter stores what it is given, including null wherever the parameter type allows it.
 */
package actions.view

import android.graphics.drawable.Icon
import app.action.Action
import app.action.IconSize
import app.ui.element.ButtonActionElement
import app.ui.element.ClickableActionElement
import app.ui.element.ContainerElement
import app.ui.element.ImageActionElement
import app.ui.element.LayoutElement
import app.ui.element.PlaceHolderActionElement
import app.ui.element.ProgressBarElement
import app.ui.element.TextActionElement
import ui.element.ActionElementViewDefinition
import ui.element.ViewDefinitionStyle

/*
 * Chained setters of the element builders, in the form ActionViewFactory2 builds its view
 * definitions with; each sets the builder's property and returns the builder.
 */

internal fun Layout2(
    widthMode: LayoutElement.SizeMode = LayoutElement.SizeMode.WrapContent,
    heightMode: LayoutElement.SizeMode = LayoutElement.SizeMode.WrapContent,
    gravity: LayoutElement.Gravity = LayoutElement.Gravity.None,
) = LayoutElement.Layout(widthMode, heightMode, gravity)

/**
 * Every side defaults to 0, so naming one side, as in Padding(left = 8), leaves the other three at
 * zero.
 */
internal fun Padding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
    LayoutElement.Padding(left, top, right, bottom)

/**
 * Same zero defaults as Padding, but it builds the margin type.
 */
internal fun Margin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
    LayoutElement.Margin(left, top, right, bottom)

/**
 * Reads the style's enabled value under an is-prefixed name; nothing is computed.
 */
internal val ViewDefinitionStyle.isEnabled get() = enabled
/**
 * Same renaming, for the style's active value.
 */
internal val ViewDefinitionStyle.isActive get() = active

/**
 * B is the concrete builder type and apply returns the receiver as B, so after setLayout the chain
 * can still call setters that only the subclass declares.
 */
internal fun <B : LayoutElement.ElementBuilder<*>> B.setLayout(layout: LayoutElement.Layout) = apply { this.layout = layout }
/**
 * Like setLayout: the padding replaces any set before, and the builder keeps its type B.
 */
internal fun <B : LayoutElement.ElementBuilder<*>> B.setPadding(padding: LayoutElement.Padding) = apply { this.padding = padding }
internal fun <B : LayoutElement.ElementBuilder<*>> B.setMargin(margin: LayoutElement.Margin) = apply { this.margin = margin }
/**
 * Despite the set-form name, each call is one addChild call with the given builder.
 */
internal fun <B : ContainerElement.ContainerBuilder<*>> B.setElement(element: LayoutElement.ElementBuilder<*>) = apply { addChild(element) }

/**
 * These two set the definition builder's own style and action, not those of any element inside it.
 */
internal fun ActionElementViewDefinition.Builder.setStyle(style: IconSize) = apply { this.style = style }
internal fun ActionElementViewDefinition.Builder.setAction(action: Action) = apply { this.action = action }
/**
 * The builder names this field clickableAction; setAction keeps the chain's spelling the same as
 * on the other builders.
 */
internal fun ClickableActionElement.ClickableActionElementBuilder.setAction(action: Action) = apply { clickableAction = action }
internal fun ClickableActionElement.ClickableActionElementBuilder.setTappingEnabled(enabled: Boolean) = apply { tappingEnabled = enabled }

/**
 * The placeholder's type is the only setter this builder gets here.
 */
internal fun PlaceHolderActionElement.PlaceHolderActionElementBuilder.setType(type: PlaceHolderActionElement.PlaceholderType) = apply { this.type = type }

/**
 * Progress builder setters follow the same pattern; the type is required and non-null.
 */
internal fun ProgressBarElement.Builder.setType(type: ProgressBarElement.ProgressType) = apply { this.type = type }
internal fun ProgressBarElement.Builder.setAltText(altText: String) = apply { this.altText = altText }
/**
 * Accepts null and stores it as is, so a chain can clear a secondary progress set earlier.
 */
internal fun ProgressBarElement.Builder.setSecondaryProgress(progress: Int?) = apply { secondaryProgress = progress }

internal fun TextActionElement.Builder.setType(type: TextActionElement.TextType) = apply { this.type = type }
/**
 * Nullable here, unlike the button builder's setText, which requires a text.
 */
internal fun TextActionElement.Builder.setText(text: String?) = apply { this.text = text }
/**
 * Null is accepted and stored, so a chain can clear a tint set earlier.
 */
internal fun TextActionElement.Builder.setTint(tint: Int?) = apply { this.tint = tint }
/**
 * Sets the text's own gravity, which is separate from the layout gravity set through setLayout.
 */
internal fun TextActionElement.Builder.setTextGravity(gravity: LayoutElement.Gravity) = apply { textGravity = gravity }

internal fun ImageActionElement.ImageActionElementBuilder.setImageType(type: ImageActionElement.ImageType) = apply { imageType = type }
/**
 * The image must be a non-null Icon; the alt text and tint below may be null.
 */
internal fun ImageActionElement.ImageActionElementBuilder.setImage(image: Icon) = apply { this.image = image }
internal fun ImageActionElement.ImageActionElementBuilder.setAltText(altText: String?) = apply { this.altText = altText }
internal fun ImageActionElement.ImageActionElementBuilder.setTint(tint: Int?) = apply { this.tint = tint }

/**
 * Button setters: the style, text and action are non-null, while both colors accept null.
 */
internal fun ButtonActionElement.ButtonActionElementBuilder.setType(type: ButtonActionElement.ButtonStyle) = apply { this.type = type }
internal fun ButtonActionElement.ButtonActionElementBuilder.setText(text: String) = apply { this.text = text }
internal fun ButtonActionElement.ButtonActionElementBuilder.setAction(action: Action) = apply { this.action = action }
internal fun ButtonActionElement.ButtonActionElementBuilder.setColor(color: Int?) = apply { this.color = color }
/**
 * Sets onColor, separate from the color set by setColor.
 */
internal fun ButtonActionElement.ButtonActionElementBuilder.setOnColor(color: Int?) = apply { onColor = color }
