/*
 * Chooses how a link action is rendered. An action whose url is null or blank goes to
 * createActionView. Any other action is built by the ViewDefinitionFactory, which also receives
 * the context and view definition style held by the provider, so both are fixed for every view it
 * makes.
 */
package app.actions

import android.content.Context
import app.action.ActionViewFactory
import app.action.IconSize
import linkaction2.LinkActionModel
import app.ui.element.createActionView
import ui.element.ActionElementViewDefinition
import ui.element.ViewDefinitionFactory
import ui.element.ViewDefinitionStyle

open class ActionViewProvider(
    private val context: Context,
    private val viewDefinitionStyle: ViewDefinitionStyle,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.getFactory()
) :
    ActionViewFactory<LinkActionModel> {
    override fun createView(action: LinkActionModel, actionViewStyle: IconSize): ActionElementViewDefinition = when {
        action.url.isNullOrBlank() ->
            createActionView(action, actionViewStyle)

        else ->
            factory.createElementWithContext(context, action, actionViewStyle, viewDefinitionStyle)
    }
}
