/*
 * Singleton action type that identifies share actions by the name "share".
 */
package share

import app.action.ActionType

object ShareType : ActionType {
  override fun getName(): String = "share"

}
