package share

import app.action.ActionType

object ShareType : ActionType {
  override val typeName: String = "share"

}
