// Stand-in for Urban Airship's ActionResult (not served).
package com.urbanairship.actions

class ActionResult private constructor(val value: ActionValue?) {
    companion object {
        @JvmStatic
        fun newEmptyResult() = ActionResult(null)

        @JvmStatic
        fun newResult(value: ActionValue?) = ActionResult(value)
    }
}
