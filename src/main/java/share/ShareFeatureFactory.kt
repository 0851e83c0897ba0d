/*
 * Supplies the parts of the share action to the action system: its type, a view factory built from
 * the component's share provider, a handler, a model factory and a state-toggling executor. Each
 * getter builds a fresh instance on every call.
 */
package share

import android.content.Context
import app.action.ActionExecutor
import app.action.ActionFactory
import app.action.ActionHandler
import app.action.ActionProvider
import app.action.ActionType
import app.action.ActionViewFactory
import app.share3.StateToggler
import share.component.ShareComponent
import share.model.ShareFactory
import share.ui.ShareHandler
import share.ui.ShareViewFactory

class ShareFeatureFactory(
  private val context: Context,
  private val shareComponent: ShareComponent
) : ActionProvider<ShareAction> {


  override fun getType(): ActionType = ShareType

  override fun getModel(): ActionViewFactory<ShareAction> =
    ShareViewFactory( context,shareComponent.shareProvider())
  override fun getHandlerFactory(): ActionHandler<ShareAction> =
    ShareHandler( context, shareComponent)

  override fun getFactory(): ActionFactory<ShareAction> =
    ShareFactory()

  override fun getExecutor(): ActionExecutor<ShareAction> =
    StateToggler()

}
