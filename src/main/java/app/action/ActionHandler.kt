/*
 * Says whether an action applies and handles it within an Activity; by default handle does nothing
 * and never calls callback.
 */
package app.action

import android.app.Activity

interface ActionHandler<T : Action> {
    fun handle(activity: Activity, action: T, callback: (T) -> Unit) {}
    fun canHandle(action: T): Boolean

}
