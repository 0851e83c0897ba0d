/*
 * Turns an Action and an IconSize into an ActionElementViewDefinition by filling nested builders.
 * An outer ActionElementViewDefinition.Builder receives a style, the action and element builders,
 * often an ActionRowLayout builder that holds its own child elements. createElementWithContext
 * builds the live view: an image, a button or text, or an image-and-label row.
 * createElementWithLayout builds a progress-spinner variant without a Context, and createElement
 * builds placeholder shapes with no color, label or image. Colors missing from the
 * ViewDefinitionStyle fall back to values read from the DimensionProvider given at construction,
 * and every call starts from fresh builders.
 */
package actions.view

import android.content.Context
import android.graphics.drawable.Icon
import app.action.Action
import app.action.IconSize
import app.ui.element.ActionElementRowLayout as ActionRowLayout
import app.ui.element.ButtonActionElement
import app.ui.element.ClickableActionElement
import app.ui.element.ImageActionElement
import app.ui.element.LayoutElement.Gravity
import app.ui.element.LayoutElement.SizeMode
import app.ui.element.PlaceHolderActionElement
import app.ui.element.ProgressBarElement
import app.ui.element.TextActionElement
import com.selbero.azimov.Controller
import ui.element.ActionElementViewDefinition
import ui.element.DimensionProvider
import ui.element.ViewDefinitionFactory
import ui.element.ViewDefinitionStyle

/**
 * The default view factory that return the tokens
 * directly used by the 'builder'
 * @param theme dimension provider
 */
class ActionViewFactory2 (private val theme: DimensionProvider): ViewDefinitionFactory {

    /**
     * Present a binding/view representation of an action
     *
     * @param context current context
     * @param action instance of the action
     * @param actionViewStyle icon style size
     * @param viewDefinitionStyle definition style
     * @return View binding tokens
     */
    override fun createElementWithContext(
        context: Context,
        action: Action,
        actionViewStyle: IconSize,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        // The when covers the three IconSize values with no else branch, so a new IconSize value
        // stops this and the other two dispatches from compiling until each gets a branch. Icon
        // yields a single image inside a clickable wrapper, Small a button or plain text, and
        // Large an image-plus-label row.
        return when(actionViewStyle){
            IconSize.Icon ->  buildIconView(context , action, viewDefinitionStyle)
            IconSize.Small -> buildSmallIconView(context, action, viewDefinitionStyle)
            IconSize.Large -> buildLargeIconView(context , action , viewDefinitionStyle)
        }
    }

    /**
     * Presents a spinner layout
     * @param action instance of the action
     * @param actionViewStyle icon size binding designation
     * @param viewDefinitionStyle definition view style
     * @return binding tokens
     */
    override fun createElementWithLayout(
        action: Action,
        actionViewStyle: IconSize,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        // Passes this factory to the companion builders so they can reach its private theme. They
        // take no Context, so when a fallback color is needed they read one from
        // Controller.getContext() instead.
        return when(actionViewStyle){
            IconSize.Icon ->  buildIconSpinner(this, action, viewDefinitionStyle)
            IconSize.Small -> buildSmallSpinner(this, action, viewDefinitionStyle)
            IconSize.Large -> buildLargeSpinner(this, action , viewDefinitionStyle)
        }
    }

    /**
     * Present a place holder, and blue print layout tokens
     * @param action instance of the action
     * @param style style of the icon size
     * @return binding tokens
     */
    override fun createElement(action: Action, style: IconSize): ActionElementViewDefinition {
        // Unlike the other entry points, this one sets no label, color, image or tap handling;
        // only the placeholder type and the layout, padding and margin values vary by size.
        val builder = ActionElementViewDefinition.Builder()
        val rowBuilder = ActionRowLayout.ActionRowLayoutBuilder()
        when(style){
            IconSize.Icon -> {
                // For Icon only gravity is given to the row and to its single Icon placeholder;
                // the size modes are left to Layout2's defaults.
                rowBuilder.setLayout(Layout2(
                    gravity = Gravity.Center
                ))
                rowBuilder.setElement(
                    PlaceHolderActionElement.PlaceHolderActionElementBuilder()
                        .setType(PlaceHolderActionElement.PlaceholderType.Icon)
                        .setLayout(Layout2(
                            gravity = Gravity.Center
                        ))
                )
            }
            // For Small both the row and the Button placeholder fill their parent, with 16
            // horizontal padding and a 4 horizontal margin on the placeholder.
            IconSize.Small -> {
                rowBuilder.setLayout(Layout2(
                    widthMode = SizeMode.MatchParent,
                    heightMode = SizeMode.MatchParent,
                    gravity = Gravity.Center
                ))
                rowBuilder.setElement(
                    PlaceHolderActionElement.PlaceHolderActionElementBuilder()
                        .setType(PlaceHolderActionElement.PlaceholderType.Button)
                        .setLayout(
                            Layout2(
                                widthMode = SizeMode.MatchParent,
                                heightMode = SizeMode.MatchParent,
                                gravity = Gravity.Center
                            )
                        )
                        .setPadding(
                            Padding(
                                left = 16,
                                top = 0,
                                right = 16,
                                bottom = 0
                            )
                        )
                        .setMargin(
                            Margin(
                                left = 4,
                                top = 0,
                                right = 4,
                                bottom = 0
                            )
                        )
                )
            }
            // The row builder receives two setElement calls, the icon placeholder first and the
            // text placeholder second, the same order buildLargeIconView uses for its image and
            // label.
            IconSize.Large -> {
                rowBuilder.setLayout(Layout2(
                    widthMode = SizeMode.MatchParent,
                    heightMode = SizeMode.MatchParent,
                    gravity =  Gravity.CenterVertical
                ))
                // Same height mode, gravity and 8 margin on every side as the image in
                // buildLargeIconView.
                rowBuilder.setElement(
                    PlaceHolderActionElement.PlaceHolderActionElementBuilder()
                        .setType(PlaceHolderActionElement.PlaceholderType.Icon)
                        .setLayout(
                            Layout2(
                                heightMode = SizeMode.MatchParent,
                                gravity = Gravity.CenterVertical
                            )
                        )
                        .setMargin(Margin(
                            top = 8,
                            bottom = 8,
                            left = 8,
                            right = 8
                        ))
                )
                // The 16 top and bottom here are a margin, while the real label in
                // buildLargeIconView uses 16 top and bottom as padding.
                rowBuilder.setElement(PlaceHolderActionElement.PlaceHolderActionElementBuilder()
                    .setType(PlaceHolderActionElement.PlaceholderType.Text)
                    .setLayout(
                        Layout2(
                            widthMode = SizeMode.MatchParent,
                            heightMode = SizeMode.WrapContent
                        )
                    )
                    .setMargin(Margin(
                        top = 16,
                        bottom = 16,
                        left = 8,
                        right = 8
                    ))
                )
            }
        }
        // The style and action are attached only after the row is fully configured; build() then
        // produces the definition from everything set so far.
        builder.setElement(rowBuilder)
        builder.setStyle(style)
        builder.setAction(action)
        return builder.build()
    }

    /**
     * Spinner builders used by createElementWithLayout; as companion functions they have no
     * instance, so each takes the factory explicitly to read its theme.
     */
    companion object {
        /**
         * Build Small Spinner
         */
        private fun buildSmallSpinner(factory: ActionViewFactory2, action: Action,  viewDefinitionStyle: ViewDefinitionStyle) : ActionElementViewDefinition{
            val builder = ActionElementViewDefinition.Builder()
            // The style is fixed to Small here and matches the branch that calls this function, so
            // the caller's IconSize is not re-read.
            builder.setStyle(IconSize.Small)
            val relativeBuilder = ActionRowLayout.ActionRowLayoutBuilder()
            // Row fills the width but wraps its height, and gets an 8 left and right margin, which
            // the Large spinner row does not have.
            relativeBuilder.setLayout(Layout2(
                widthMode = SizeMode.MatchParent,
                heightMode = SizeMode.WrapContent,
                gravity = Gravity.Center
            ))
            relativeBuilder.setMargin(
                Margin(
                    left = 8,
                    top = 0,
                    right = 8,
                    bottom = 0
                )
            )
            // Color choice: a non-null viewDefinitionStyle.primaryColor wins; otherwise the value
            // of theme.getPaddingSize for the Controller context is used. The label tint below
            // uses the same expression, so spinner and label end up with one shared color. The
            // label also becomes the spinner's alt text.
            val progress = ProgressBarElement.Builder()
                .setType(ProgressBarElement.ProgressType.SpinnerIcon)
                .setAltText(viewDefinitionStyle.label)
                .setSecondaryProgress(viewDefinitionStyle.primaryColor ?: factory.theme.getPaddingSize(Controller.getContext()  ))
                .setPadding(Padding(
                    top = 4,
                    bottom = 4,
                    left = 4,
                    right = 4
                ))
            relativeBuilder.setElement(progress)
            // The label fills the remaining row space in both directions and centers its text
            // vertically beside the spinner.
            val textBuilder = TextActionElement.Builder()
                .setText(viewDefinitionStyle.label)
                .setTint(viewDefinitionStyle.primaryColor ?: factory.theme.getPaddingSize(Controller.getContext()))
                .setTextGravity(Gravity.CenterVertical)
                .setLayout(Layout2(
                    widthMode = SizeMode.MatchParent,
                    heightMode = SizeMode.MatchParent
                ))
            relativeBuilder.setElement(textBuilder)
            builder.setElement(relativeBuilder)
            builder.setAction(action)
            return builder.build()
        }

        /**
         * Build Large Spinner
         */
        private fun buildLargeSpinner(factory: ActionViewFactory2,action: Action, viewDefinitionStyle: ViewDefinitionStyle) : ActionElementViewDefinition{
            val builder = ActionElementViewDefinition.Builder()
            // The style is fixed to Large, matching the calling branch.
            builder.setStyle(IconSize.Large)
            val relativeBuilder = ActionRowLayout.ActionRowLayoutBuilder()
            // Unlike the Small spinner, the row fills its parent in both directions, centers
            // vertically and has no margin.
            relativeBuilder.setLayout(Layout2(
                widthMode = SizeMode.MatchParent,
                heightMode = SizeMode.MatchParent,
                gravity = Gravity.CenterVertical
            ))
            // Same color fallback as the Small spinner, but with 8 padding on every side instead
            // of 4 and an explicit centered layout.
            val progress = ProgressBarElement.Builder()
                .setType(ProgressBarElement.ProgressType.SpinnerIcon)
                .setAltText(viewDefinitionStyle.label)
                .setSecondaryProgress(viewDefinitionStyle.primaryColor ?: factory.theme.getPaddingSize(Controller.getContext()  ))
                .setPadding(Padding(
                    top = 8,
                    bottom = 8,
                    left = 8,
                    right = 8
                ))
                .setLayout(Layout2(
                    gravity = Gravity.Center
                ))
            relativeBuilder.setElement(progress)
            // The Title text type and 16 top and bottom padding match the label proportions of
            // buildLargeIconView; left and right padding are left to Padding's defaults.
            val textBuilder = TextActionElement.Builder()
                .setText(viewDefinitionStyle.label)
                .setTint(viewDefinitionStyle.primaryColor ?: factory.theme.getPaddingSize(Controller.getContext() ))
                .setTextGravity(Gravity.CenterVertical)
                .setType(TextActionElement.TextType.Title)
                .setLayout(Layout2(
                    widthMode = SizeMode.MatchParent,
                    heightMode = SizeMode.WrapContent
                ))
                .setPadding(Padding(
                    top = 16,
                    bottom = 16
                ))
            relativeBuilder.setElement(textBuilder)
            builder.setElement(relativeBuilder)
            builder.setAction(action)
            return builder.build()
        }

        /**
         * Build Icon spinner
         */
        private fun buildIconSpinner(factory: ActionViewFactory2,action: Action, viewDefinitionStyle: ViewDefinitionStyle) : ActionElementViewDefinition{
            // No row is used: the progress element is set directly on the outer builder, and the
            // label appears only as alt text, never as visible text.
            val builder = ActionElementViewDefinition.Builder()
            builder.setStyle(IconSize.Icon)
            val progress = ProgressBarElement.Builder()
                .setType(ProgressBarElement.ProgressType.SpinnerIcon)
                .setAltText(viewDefinitionStyle.label)
                .setSecondaryProgress(viewDefinitionStyle.primaryColor ?: factory.theme.getPaddingSize(Controller.getContext()  ))
                .setLayout(Layout2(
                    gravity = Gravity.Center
                ))
                .setPadding(Padding(
                    top = 8,
                    bottom = 8,
                    left = 8,
                    right = 8
                ))
            builder.setElement( progress )
            builder.setAction(action)
            return builder.build()
        }
    }

    /**
     * build normal Small icon view
     * @param context current context
     * @param action instance of the action
     * @param viewDefinitionStyle definition style
     *
     * @return binding tokens
     */
    private fun buildSmallIconView(context: Context, action: Action, viewDefinitionStyle: ViewDefinitionStyle): ActionElementViewDefinition {
        // isEnabled picks the element kind and isActive picks the button look. Example: enabled
        // true and active false gives an Outlined button showing the label; enabled false gives
        // plain text and isActive is not read at all.
        val builder = ActionElementViewDefinition.Builder()
        builder.setStyle(IconSize.Small)
        if(viewDefinitionStyle.isEnabled) {
            // Fill color falls back to theme.getDefaultHeight(context) and the on-color to
            // theme.getMarginSize(context) when the style leaves them null. The action is set on
            // the button here and again on the outer builder after the branch.
            builder.setElement(ButtonActionElement.ButtonActionElementBuilder()
                .setType(
                    if (viewDefinitionStyle.isActive) ButtonActionElement.ButtonStyle.Contained else ButtonActionElement.ButtonStyle.Outlined
                )
                .setText(viewDefinitionStyle.label)
                .setColor(viewDefinitionStyle.primaryColor ?: theme.getDefaultHeight(context))
                .setOnColor(viewDefinitionStyle.onPrimaryColor ?: theme.getMarginSize(context))
                .setAction(action)
                .setLayout(Layout2(
                    widthMode = SizeMode.MatchParent,
                    heightMode = SizeMode.MatchParent,
                    gravity = Gravity.Center
                ))
                .setPadding(Padding(
                    left = 16,
                    top = 0,
                    right = 16,
                    bottom = 0
                ))
                .setMargin(Margin(
                    left = 8,
                    top = 0,
                    right = 16,
                    bottom = 0
                ))
            )
        } else {
            // The disabled branch carries no action of its own; its tint falls back to
            // theme.getStrokeWidth(context), and the text is aligned to the start of a full-width,
            // content-high box.
            builder.setElement(
                TextActionElement.Builder()
                    .setText(viewDefinitionStyle.label)
                    .setTint(viewDefinitionStyle.primaryColor ?: theme.getStrokeWidth(context))
                    .setLayout(Layout2(
                        widthMode = SizeMode.MatchParent,
                        heightMode = SizeMode.WrapContent,
                        gravity = Gravity.CenterVertical
                    ))
                    .setMargin(Margin(
                        left = 4,
                        top = 0,
                        right = 4,
                        bottom = 0
                    ))
                    .setTextGravity(Gravity.Start)
            )
        }
        // Set on the outer definition in both branches, so the definition carries its action
        // whether or not a tappable element was built.
        builder.setAction(action)
        return builder.build()
    }

    /**
     * build large icon view
     * @param context current context
     * @param action instance of the action
     * @param viewDefinitionStyle definition style
     *
     * @return binding tokens
     */
    private fun buildLargeIconView(context: Context, action: Action, viewDefinitionStyle: ViewDefinitionStyle): ActionElementViewDefinition {
        val builder = ActionElementViewDefinition.Builder()
        // The style is fixed to Large, matching the calling branch.
        builder.setStyle(IconSize.Large)
        val relativeBuilder = ActionRowLayout.ActionRowLayoutBuilder()
        relativeBuilder.setLayout(Layout2(
            widthMode = SizeMode.MatchParent,
            heightMode = SizeMode.MatchParent,
            gravity =  Gravity.CenterVertical
        ))

        // viewDefinitionStyle.icon is passed as a resource id to Icon.createWithResource with the
        // given context. Tint: a non-null primaryColor wins; otherwise it is
        // theme.getDefaultHeight(context) when enabled and theme.getDefaultWidth(context) when
        // disabled. Example: primaryColor null and isEnabled false gives the getDefaultWidth
        // value.
        relativeBuilder.setElement(ImageActionElement.ImageActionElementBuilder()
            .setImageType(ImageActionElement.ImageType.Icon)
            .setImage(Icon.createWithResource(context, viewDefinitionStyle.icon))
            .setTint(viewDefinitionStyle.primaryColor ?: if(viewDefinitionStyle.isEnabled) theme.getDefaultHeight(context) else theme.getDefaultWidth(context) )
            .setAltText(viewDefinitionStyle.label)
            .setLayout(Layout2(
                heightMode = SizeMode.MatchParent,
                gravity = Gravity.CenterVertical
            ))
            .setMargin(Margin(
                top = 8,
                bottom = 8,
                left = 8,
                right = 8
            ))
        )

        // The label sets no tint, unlike the image before it, so only the image color reacts to
        // isEnabled.
        relativeBuilder.setElement(TextActionElement.Builder()
            .setText(viewDefinitionStyle.label)
            .setTextGravity(Gravity.CenterVertical)
            .setLayout(Layout2(
                widthMode = SizeMode.MatchParent,
                heightMode =  SizeMode.WrapContent
            ))
            .setPadding(Padding(
                top = 16,
                bottom = 16
            ))
        )
        // When enabled, the whole row is wrapped in a ClickableActionElement carrying the action,
        // making image and label one tap target; when disabled, the bare row is used and nothing
        // in it receives the action.
        if (viewDefinitionStyle.isEnabled) {
            val clickableElement = ClickableActionElement.ClickableActionElementBuilder()
                .setAction(action)
                .setElement(relativeBuilder)
            builder.setElement(clickableElement)
        } else {
            builder.setElement(relativeBuilder)
        }
        builder.setAction(action)
        return builder.build()
    }

    /**
     * build icon View
     *
     * @param context current context
     * @param action instance of the action
     * @param viewDefinitionStyle definition
     *
     * @return binding tokens
     */
    private fun buildIconView(context: Context, action: Action, viewDefinitionStyle: ViewDefinitionStyle) : ActionElementViewDefinition{
        val builder = ActionElementViewDefinition.Builder()
        builder.setStyle(IconSize.Icon)
        // Same resource lookup and enabled-dependent tint fallback as the image in
        // buildLargeIconView, but centered with 8 padding instead of a margin.
        val image = ImageActionElement.ImageActionElementBuilder()
            .setImageType(ImageActionElement.ImageType.Icon)
            .setImage(Icon.createWithResource(context, viewDefinitionStyle.icon))
            .setTint(viewDefinitionStyle.primaryColor ?: if(viewDefinitionStyle.isEnabled) theme.getDefaultHeight(context) else theme.getDefaultWidth(context) )
            .setAltText(viewDefinitionStyle.label)
            .setLayout(Layout2(
                gravity = Gravity.Center
            ))
            .setPadding(Padding(
                top = 8,
                bottom = 8,
                left = 8,
                right = 8
            ))

        // The image is wrapped in a ClickableActionElement in every case; isEnabled only switches
        // tapping on or off, whereas buildLargeIconView leaves out the wrapper when disabled.
        builder.setElement(
            ClickableActionElement.ClickableActionElementBuilder()
                .setAction(action)
                .setTappingEnabled(viewDefinitionStyle.isEnabled)
                .setElement(
                    image
                )
        )
        builder.setAction(action)
        return builder.build()
    }

}
