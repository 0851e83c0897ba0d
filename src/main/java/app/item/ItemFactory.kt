/*
 * Maps one recommendation record to a list item. The short object type looks up a data object by
 * serial, and the recommendation type then chooses a cell, tile or tag item.
 */
package app.item

import app.model.ObjectType
import app.recommendations.RecommendationDTO as RecommendationDto

/**
 * Factory to turn [RecommendationDto] into an [Item]
 */
internal open class ItemFactory {

  /**
   * Create [Item] from [RecommendationDto]
   */
  open fun createItem(matchDTO: RecommendationDto): Item {
    val objectType = ObjectType.getFromShortType(matchDTO.objectType.type)
    var item: Item? = null
    // An INVALID object type skips the lookup and leaves item null. That case and an unmatched
    // item type both end in an EmptyItem.
    if (objectType != ObjectType.INVALID) {
      val dataObject = objectType.getDataObjectFromSerial(matchDTO.objectId)
      val itemType = Item.ItemType.fromString(matchDTO.recommendationType)
      item = when (itemType) {
        Item.ItemType.CELL -> CellItem(dataObject, matchDTO.recommendationPhrase)
        Item.ItemType.TILE -> TileItem(dataObject, matchDTO.recommendationPhrase)
        Item.ItemType.TAG -> TagItem(dataObject, matchDTO.recommendationIds)
        else -> EmptyItem()
      }
    }
    return if (item == null) EmptyItem() else item
  }
}
