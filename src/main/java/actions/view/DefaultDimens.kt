/*
 * Supplies each DimensionProvider size by reading one theme resource through Theme.getColor with
 * the caller's context. Nothing is cached, so each call reads the resource again.
 */
package actions.view

import actions.R
import android.content.Context
import app.content.Theme
import ui.element.DimensionProvider

class DefaultDimens : DimensionProvider {
    /**
     * Each getter reads its own resource, so one dimension can be changed without touching the
     * others.
     */
    override fun getDefaultWidth(context: Context): Int {
        return Theme.getColor(context, R.color.action_default_width)
    }

    override fun getDefaultHeight(context: Context): Int {
        return Theme.getColor(context, R.color.action_default_height)
    }

    override fun getMarginSize(context: Context): Int {
        return Theme.getColor(context, R.color.action_margin_size)
    }

    override fun getPaddingSize(context: Context): Int {
        return Theme.getColor(context, R.color.action_padding_size)
    }

    override fun getCornerRadius(context: Context): Int {
        return Theme.getColor(context, R.color.action_corner_radius)
    }

    override fun getStrokeWidth(context: Context): Int {
        return Theme.getColor(context, R.color.action_stroke_width)
    }
}
