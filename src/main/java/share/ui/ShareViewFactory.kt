/*
 * createView builds a new view definition per call, with the fixed share icon and a label read
 * from the context each time. active is true exactly when the action's state is Invoked, so the
 * button appears active only while the action stays in that state.
 */
package share.ui

import android.content.Context
import app.action.ActionViewFactory
import app.action.IconSize
import app.resources.R
import app.share3.ShareUrlHelper
import share.ShareAction
import ui.element.ActionElementViewDefinition
import ui.element.ViewDefinitionFactory
import ui.element.ViewDefinitionStyle

/**
 * The share button: the share icon and label, active while a share runs.
 */
class ShareViewFactory(
    private val context: Context,
    private val shareProvider: ShareUrlHelper
) : ActionViewFactory<ShareAction> {

    override fun createView(action: ShareAction, iconSize: IconSize): ActionElementViewDefinition =
        ViewDefinitionFactory.getFactory().createElementWithContext(
            context, action, iconSize,
            ViewDefinitionStyle(
                icon = R.drawable.share_icon,
                label = context.getString(R.string.share_action_label),
                active = action.state == ShareAction.State.Invoked
            )
        )
}
