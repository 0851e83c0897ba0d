// Stand-in for Urban Airship's Action (not served): runs with arguments and gives a result.
package com.urbanairship.actions

abstract class Action {
    abstract fun perform(arguments: ActionArguments): ActionResult
}
