/*
 * Singleton action type that identifies interests actions by the name "interests".
 */
package interests2

import app.action.ActionType

object InterestsType : ActionType {
    override fun getName(): String = "interests"
}
