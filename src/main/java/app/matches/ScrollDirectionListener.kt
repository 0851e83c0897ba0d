/*
 * Reports a direction change once the vertical scroll built up in one direction passes 1000
 * pixels, and keeps track of whether it is expanded. Example: while expanded, dy values of 600 and
 * then 500 add up to 1100. The next onScrolled call fires onScrolledUp, then resets the count.
 */
package app.matches

import androidx.recyclerview.widget.RecyclerView

abstract class ScrollDirectionListener : RecyclerView.OnScrollListener() {

    private var scrollDistance: Int = 0
    private var expanded: Boolean = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Switches state once the scroll accumulated in the current direction passes the threshold
        when {

            expanded && scrollDistance > 1000 -> {
                onScrolledUp()
                expanded = false
                scrollDistance = 0
            }

            !expanded && scrollDistance < -1000 -> {
                onScrolledDown()
                expanded = true
                scrollDistance = 0
            }
        }
        // Scrolling against the current direction is ignored rather than subtracted, so the count
        // never shrinks back toward zero.
        if (expanded && dy > 0 || !expanded && dy < 0) {
            scrollDistance += dy
        }
    }

    abstract fun onScrolledUp()
    abstract fun onScrolledDown()
}
