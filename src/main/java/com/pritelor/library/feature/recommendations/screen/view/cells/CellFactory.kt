/*
 * Chooses the cell view for a list item's type. Cells get a MatchCellView that receives the
 * subtype of one configured object type, tiles and tags get their own views, and any other type,
 * including null, gets a DefaultCellView.
 */
package com.pritelor.library.feature.recommendations.screen.view.cells

import android.content.Context
import app.recommendations.ObjectTypeDTO as ObjectTypeDto
import app.item.Item

/**
 * Cell factory
 */
open class CellFactory(
    private val context: Context,
    private val objectTypes: Set<ObjectTypeDto>
) {

    open fun createCell(itemType: Item.ItemType?): BaseCellView {

        return when (itemType) {
            Item.ItemType.CELL -> {
                // Only the first element of the set is used, so its iteration order decides the
                // subtype; an empty set gives the cell a null subtype.
                val subtype = objectTypes.firstOrNull()?.subtype
                MatchCellView(context, subtype)
            }
            Item.ItemType.TILE -> {
                TileCellView(context)
            }
            Item.ItemType.TAG -> {
                TagCellView(context)
            }
            else -> {
                DefaultCellView(context)
            }
        }
    }
}
