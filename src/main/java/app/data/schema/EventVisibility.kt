package app.data.schema

import app.model.VisibilityState

object EventVisibility {
    /**
     * Value stored in the database column for an invisible item; visible items are those without it.
     */
    val visibleValue: Int = VisibilityState.invisible.dbColumnValue
}
