package model

/**
 * A session or venue category: serial, name, parent category serial, sort order and the top
 * filter it sits under (session categories only).
 */
data class Category(
    val id: String,
    val name: String?,
    val parentId: String?,
    val rank: Int?,
    val parent: CategoryParent?,
    val isHidden: Boolean = false,
    val isSelectable: Boolean = true
) {
    /** The top filter the category is grouped and ordered under. */
    val detail: CategoryParent? get() = parent
}
