package com.pritelor.core.model

/**
 * Two identifiers with the same type name and id are equal even if their subtypes differ.
 */
data class ObjectIdentifier(val objectType: ObjectType, val id: String) {

    // Equality and hash only consider the object type's name, not its subtype.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ObjectIdentifier) {
            return false
        }
        if (objectType.type != other.objectType.type) {
            return false
        }
        if (id != other.id) {
            return false
        }
        return true
    }

    /**
     * Uses the same fields as equals, so equal identifiers always hash alike.
     */
    override fun hashCode(): Int = objectType.type.hashCode() * 31 + id.hashCode()
}
