// Stand-in for Urban Airship's MessageCenterAction (not served): by default it does nothing; the
// app registers its own subclass.
package com.urbanairship.messagecenter.actions

import com.urbanairship.actions.Action
import com.urbanairship.actions.ActionArguments
import com.urbanairship.actions.ActionResult

open class MessageCenterAction : Action() {
    override fun perform(arguments: ActionArguments): ActionResult = ActionResult.newEmptyResult()
}
