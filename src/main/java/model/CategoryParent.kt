/*
 * label and order are read-only aliases of name and rank.
 */
package model

/**
 * The top filter that groups categories: serial, name and sort order.
 */
data class CategoryParent(
    val id: String,
    val name: String,
    val rank: Int
) {
    val label: String get() = name
    val order: Int get() = rank
}
