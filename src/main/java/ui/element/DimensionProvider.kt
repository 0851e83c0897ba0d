/*
 * Declares how a Context yields default width and height, plus margin, padding, corner radius and
 * stroke width, each as an Int.
 */
package ui.element

import android.content.Context

interface DimensionProvider {
    fun getDefaultWidth(context: Context): Int
    fun getDefaultHeight(context: Context): Int
    fun getMarginSize(context: Context): Int
    fun getPaddingSize(context: Context): Int
    fun getCornerRadius(context: Context): Int
    fun getStrokeWidth(context: Context): Int
}
