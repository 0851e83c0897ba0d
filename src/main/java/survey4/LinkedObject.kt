/*
 * Pairs a type with an id to name an object that a survey is linked to.
 */
package survey4

data class LinkedObject(
    val type: String,
    val id: String
)
