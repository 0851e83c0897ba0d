/*
 * Contract for an action: its kind and the object it targets.
 */
package app.action

import com.pritelor.core.model.ObjectIdentifier

interface Action {
    val type: ActionType
    val model: ObjectIdentifier
}
