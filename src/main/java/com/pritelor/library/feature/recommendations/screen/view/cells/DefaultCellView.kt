/*
 * Cell for items with nothing to show: both hooks are empty, so the row stays an empty FrameLayout
 * whatever item it is bound to.
 */
package com.pritelor.library.feature.recommendations.screen.view.cells

import android.app.Activity
import android.content.Context

/** An item that has nothing to show: an empty row. */
open class DefaultCellView(context: Context) : BaseCellView(context) {
    override fun initViews() {}

    override fun bind(activity: Activity) {}
}
