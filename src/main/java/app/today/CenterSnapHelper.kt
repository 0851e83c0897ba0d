/*
 * Snaps a horizontal list so that one child's middle lands on a reference point. findSnapView
 * picks the child nearest that point, and calculateDistanceToFinalSnap returns the horizontal
 * offset that moves it there. The point is startAfterPadding + snapPadding / 2 when the list is at
 * least snapPadding wide, otherwise the middle of the list. Layout managers that cannot scroll
 * horizontally get no snap view and a zero offset.
 */
package app.today

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.schedule.DimenResources
import kotlin.math.abs

class CenterSnapHelper(
    context: Context,
) : SnapHelper() {

    private var orientationHelper: OrientationHelper? = null
    /**
     * Pixel size of the dimension; it serves both as the width threshold and, halved, as the
     * offset of the reference point.
     */
    private val snapPadding = context.resources.getDimensionPixelSize(DimenResources.carouselSnapPadding)

    /**
     * Reuses the stored helper only when it belongs to this layoutManager, otherwise creates a
     * horizontal one.
     */
    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        var h = orientationHelper
        if (h == null || h.layoutManager !== layoutManager) {
            h = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return h
    }

    /**
     * Example: startAfterPadding 16, snapPadding 200, totalSpace 1000 gives a reference point of
     * 116. A child starting at 50 and 100 wide has its middle at 100, so the result is -16 and the
     * list scrolls by -16.
     */
    private fun distanceToCenter(targetView: View, helper: OrientationHelper): Int {
        val childMiddle = helper.getDecoratedStart(targetView) +
                helper.getDecoratedMeasurement(targetView) / 2
        val containerCenter = if (helper.totalSpace >= snapPadding) {
            helper.startAfterPadding + snapPadding / 2
        } else {
             helper.startAfterPadding + helper.totalSpace / 2
        }
        return childMiddle - containerCenter
    }

    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        val childCount = layoutManager.childCount
        // No children means no snap target.
        if (childCount == 0) return null
        var closest: View? = null
        var minDist = Integer.MAX_VALUE
        // With padding active, children are measured by their middle, the same point that
        // distanceToCenter aligns. So the view chosen here and the offset it gets use
        // the same reference point.
        val paddingActive = helper.totalSpace >= snapPadding
        val center = if (paddingActive) {
            helper.startAfterPadding + snapPadding / 2
        } else {
            helper.startAfterPadding + helper.totalSpace / 2
        }
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childPos = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2
            val dist = abs(childPos - center)
            // Strict comparison keeps the earlier child when two children are equally distant.
            if (dist < minDist) {
                minDist = dist
                closest = child
            }
        }
        return closest
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        // The second element is the vertical offset, always 0 here.
        return if (layoutManager.canScrollHorizontally()) intArrayOf(distanceToCenter(targetView, getOrientationHelper(layoutManager)), 0)
        else intArrayOf(0, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (layoutManager.canScrollHorizontally()) findCenterView(layoutManager, getOrientationHelper(layoutManager))
        else null
    }

    /**
     * A fling picks no target of its own: the list settles, then snaps the view nearest the center.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int =
        RecyclerView.NO_POSITION
}
