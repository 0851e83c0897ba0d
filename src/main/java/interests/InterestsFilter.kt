package interests

import app.action.ActionEntry
import app.interests2.InterestStatus
import interest.action.InterestActionModel
import interests2.InterestsType

/**
 * Action entry matching interests whose status is interested or locked.
 */
object InterestsFilter : ActionEntry(InterestsType, {
    val states = arrayOf(InterestStatus.Interested, InterestStatus.Locked)
    /**
     * Any model that is not an InterestActionModel never matches, so other action types fall
     * through to false.
     */
    if (this is InterestActionModel) interest.status in states else false
})
