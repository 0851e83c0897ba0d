/*
 * Equality includes state, so the Loaded and Invoked copies of one item are not equal. type is
 * ShareType for every instance.
 */
package share

import app.action.Action
import app.action.ActionType
import com.pritelor.core.model.ObjectIdentifier

/**
 * The share action of an item: Loaded until tapped, Invoked while the share runs (StateToggler
 * flips the two; ShareHandler shares an Invoked action).
 */
data class ShareAction(
    override val model: ObjectIdentifier,
    val state: State = State.Loaded
) : Action {
    override val type: ActionType get() = ShareType

    enum class State { Loaded, Invoked }
}
