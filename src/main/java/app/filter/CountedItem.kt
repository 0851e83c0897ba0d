package app.filter

import app.action.Action
import app.action.ActionType
import timing.CountItem

/**
 *  Data model interface that provides counts by type
 */
interface CountedItem : CountItem {
    /**
     * Counts are keyed by action type, with at most one action per type.
     */
    fun getCounts(): Map<ActionType, Action>
}
