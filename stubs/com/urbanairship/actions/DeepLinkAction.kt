// Stand-in for Urban Airship's DeepLinkAction (not served): by default it does nothing; the app
// registers its own subclass.
package com.urbanairship.actions

open class DeepLinkAction : Action() {
    override fun perform(arguments: ActionArguments): ActionResult = ActionResult.newResult(arguments.value)
}
