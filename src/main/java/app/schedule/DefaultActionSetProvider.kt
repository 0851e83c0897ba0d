/*
 * Supplies the empty action set behind ScheduleAppComponent's default actionProvider.
 */
package app.schedule

import app.action.ActionEntry

internal object DefaultActionSetProvider : () -> Set<ActionEntry> {

    override fun invoke(): Set<ActionEntry> {
        return emptySet()
    }
}
