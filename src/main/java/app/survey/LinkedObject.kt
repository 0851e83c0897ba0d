/*
 * Holds a type and id pair, compared by value as a data class.
 */
package app.survey

data class LinkedObject (
    val type: String,
    val id: String
)
