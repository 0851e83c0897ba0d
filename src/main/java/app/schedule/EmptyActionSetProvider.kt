/*
 * Supplies the empty initial value for FilteredScheduleComponent's extra action set.
 */
package app.schedule

import app.action.ActionEntry

internal object EmptyActionSetProvider : () -> Set<ActionEntry> {

    override fun invoke(): Set<ActionEntry> {
        return emptySet()
    }
}
