/*
 * Draws the theme's android.R.attr.listDivider drawable as a horizontal line under each attached
 * child of a RecyclerView, spanning the parent's width between its left and right padding. The
 * drawable is resolved once, when the decoration is built.
 */
package app.survey3

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView

class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val dividerAttrs = intArrayOf(android.R.attr.listDivider)
    private val styledAttributes: TypedArray = context.obtainStyledAttributes(dividerAttrs)
    private val divider = styledAttributes.getDrawable(0)

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount

        // If the theme defines no listDivider drawable, nothing is drawn.
        if (divider != null) {
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = child?.layoutParams as RecyclerView.LayoutParams
                // Each divider starts just below the child's bottom margin: a child with bottom
                // 200, bottomMargin 8 and a divider with intrinsicHeight 2 gets bounds from 208 to
                // 210.
                val top = child.bottom + params.bottomMargin
                val bottom = top + divider.intrinsicHeight

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }
}
