/*
 * Sealed intents for list updates: a data class with an optional position, which keeps its own
 * position-based equality, and an empty update whose instances all compare equal by class.
 */
package app.listaction

import intent.Intent

sealed class ListUpdateAction : Intent {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int = javaClass.hashCode()

    data class UpdateListPosition(val position: Int? = null) : ListUpdateAction()

    class EmptyListUpdate : ListUpdateAction()
}
