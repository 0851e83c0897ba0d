package interests2

import app.action.ActionType

/**
 * The id "interests" identifies this action type.
 */
object InterestsType : ActionType {
    override val id: String = "interests"
}
