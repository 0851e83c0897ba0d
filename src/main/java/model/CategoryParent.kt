package model

/**
 * The top filter that groups categories: serial, name and sort order.
 */
data class CategoryParent(
    val id: String,
    val name: String,
    val rank: Int
)
