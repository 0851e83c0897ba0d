package app.data.schema

import app.model.VisibilityState

object EventVisibility {
    /**
     * Value stored in the database column for an invisible item.
     */
    val invisibleValue: Int = VisibilityState.invisible.dbColumnValue
}
