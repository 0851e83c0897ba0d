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
import share.model.ShareModel
import share.ui.ShareHandler
import share.ui.ShareViewFactory

class ShareFeatureFactory(
  private val context: Context,
  private val shareComponent: ShareComponent
) : ActionProvider<ShareModel> {


  override val type: ActionType = ShareType

  override val model: ActionViewFactory<ShareModel>
    get() = ShareViewFactory( context,shareComponent.shareProvider())
  override val handlerFactory: ActionHandler<ShareModel>
    get() = ShareHandler( context, shareComponent)

  override val factory: ActionFactory<ShareModel>
    get() = ShareFactory()

  override val executor: ActionExecutor<ShareModel>
    get() = StateToggler()

}
