/*
 * Builds a single padded TextView once and, on each bind, sets it to the item's title and, for a
 * TagItem, its tags.
 */
package com.pritelor.library.feature.recommendations.screen.view.cells

import android.app.Activity
import android.content.Context
import android.widget.TextView
import app.item.TagItem

/** A tag row: the item's title and the tags it matched on. */
open class TagCellView(context: Context) : BaseCellView(context) {
    protected lateinit var tvTags: TextView

    override fun initViews() {
        tvTags = TextView(context).also { it.setPadding(24, 24, 24, 24); addView(it) }
    }

    override fun bind(activity: Activity) {
        // Null parts are dropped: title "A" with tags [x, y] shows "A\nx, y", while a non-tag item
        // shows only "A".
        tvTags.text = listOfNotNull(item.title, (item as? TagItem)?.tags?.joinToString(", ")).joinToString("\n")
    }
}
