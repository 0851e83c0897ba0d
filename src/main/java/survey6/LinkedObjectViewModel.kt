/*
 * Identifies an object linked to a survey answer by its type and id.
 */
package survey6

data class LinkedObjectViewModel(val type: String, val id: String)
