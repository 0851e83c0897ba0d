/*
 * Pairs an object type with an optional subtype, which defaults to null.
 */
package app.recommendations

data class ObjectTypeDTO(val type: String, val subtype: String? = null)
