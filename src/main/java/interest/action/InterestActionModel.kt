/*
 * Pairs an interest with its action state as an Action whose type is always InterestsType and
 * whose model is the interest's identifier.
 */
package interest.action

import app.action.Action
import app.action.ActionType
import app.interests2.Interest
import com.pritelor.core.model.ObjectIdentifier
import interests2.InterestActionState
import interests2.InterestsType

data class InterestActionModel(
    val interest: Interest,
    val state: InterestActionState
) : Action {

    override val type: ActionType = InterestsType
    override val model: ObjectIdentifier = interest.objectIdentifier
}
