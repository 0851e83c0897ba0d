package app.filter

/**
 *  Represents an item in a filter tree
 *  @param id ID of the item in the underlying data model
 *  @param name Readable name of the item
 *  @param groupName Name of the item's group
 *  @param children Child items
 */
data class FilterTreeItem (
    val id: String, val name: String, val groupName: String, val children: List<FilterTreeItem>
)
