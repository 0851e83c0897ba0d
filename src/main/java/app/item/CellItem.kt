/*
 * A CELL item that carries optional text and reports a weight of 2.
 */
package app.item

import app.content.DataObject

open class CellItem(dataObject: DataObject, val text: String?) :
    BaseItem(dataObject) {
  override fun getWeight(): Int = 2

  override fun getItemType() = Item.ItemType.CELL
}
