/*
 * Gives row code one named constant for the generated tag id.
 */
package actions.view

import actions.R

/** View tag keys of an action row: which kind of child (primary, icon, overflow) a view is. */
internal object ActionTagIds {
    val actionKind = R.id.action_kind
}
