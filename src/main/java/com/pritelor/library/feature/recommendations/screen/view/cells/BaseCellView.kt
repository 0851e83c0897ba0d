/*
 * Row views are built once and rebound many times: the base constructor calls initViews, and each
 * bind(activity, item) stores the item, then lets the subclass's bind(activity) fill its views
 * from it.
 */
package com.pritelor.library.feature.recommendations.screen.view.cells

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import app.item.CellItem
import app.item.Item

/**
 * A row of the matches list: builds its views once, then shows whichever item it is bound to.
 */
abstract class BaseCellView(context: Context) : FrameLayout(context) {

    protected lateinit var item: Item

    /** The bound item as a match cell, where the cell shows one. */
    protected open val match: CellItem?
        get() = item as? CellItem

    init {
        // Runs before any subclass property initializer, so subclasses fill lateinit fields here,
        // never fields that have an initializer.
        initViews()
    }

    protected abstract fun initViews()

    protected abstract fun bind(activity: Activity)

    fun bind(activity: Activity, item: Item) {
        this.item = item
        bind(activity)
    }
}

/** The list adapter's name for a cell. */
typealias MatchCell = BaseCellView
