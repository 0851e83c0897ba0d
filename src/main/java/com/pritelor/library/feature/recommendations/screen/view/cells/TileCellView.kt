/*
 * Builds a single padded TextView once and, on each bind, shows the item's title in it and, for a
 * TileItem, paints the whole cell with the tile's color.
 */
package com.pritelor.library.feature.recommendations.screen.view.cells

import android.app.Activity
import android.content.Context
import android.widget.TextView
import app.item.TileItem

/** A tile: the item's title on the tile's color. */
open class TileCellView(context: Context) : BaseCellView(context) {
    protected lateinit var tvTitle: TextView

    override fun initViews() {
        tvTitle = TextView(context).also { it.setPadding(24, 24, 24, 24); addView(it) }
    }

    override fun bind(activity: Activity) {
        tvTitle.text = item.title
        (item as? TileItem)?.let { setBackgroundColor(it.color) }
    }
}
