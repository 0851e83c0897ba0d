package viewutil

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSmoothScroller
import kotlin.math.abs
import kotlin.math.sign

open class SnappingLinearLayoutManager(
    context: Context,
    protected open val customDuration: Int = 0,
    targetPosition: Int = 0,
    protected open val threshold: Int = MAX_ITEMS,
    protected open val minDuration: Int = 200
) : LinearSmoothScroller(context) {

    protected open var firstVisiblePosition = 0
    protected open var isPending = false

    init {
        // isPending marks the first updateActionForInterimTarget call to apply the threshold jump.
        setTargetPosition(targetPosition)
        isPending = true
    }

    override fun getVerticalSnapPreference(): Int {
        // Zero means no custom duration, so the inherited value is used.
        return if (customDuration == 0) super.getVerticalSnapPreference() else customDuration
    }

    // On the first update, a target further away than the threshold is jumped to
    // so that only the last items are scrolled smoothly.
    override fun updateActionForInterimTarget(onItemScreenCenteredListener: RecyclerView.SmoothScroller.Action) {

        if (isPending) {
            isPending = false
            // The sign is -1 when targetPosition is below firstVisiblePosition, so the offset below is
            // subtracted in the right direction.
            val direction = (targetPosition - firstVisiblePosition).sign

            if (abs(targetPosition - firstVisiblePosition) > threshold) {
                // Example: firstVisiblePosition 0, targetPosition 20, threshold 8 hands 12 to the listener,
                // leaving 8 items.
                onItemScreenCenteredListener.jumpTo(targetPosition - (threshold * direction))
            } else super.updateActionForInterimTarget(onItemScreenCenteredListener)
        } else super.updateActionForInterimTarget(onItemScreenCenteredListener)
    }

    override fun onStart() {
        (layoutManager as? LinearLayoutManager)?.let { firstVisiblePosition = it.findFirstVisibleItemPosition() }
        super.onStart()
    }


    override fun getHorizontalSnapPreference(): Int {
        return if (customDuration == 0) super.getHorizontalSnapPreference() else customDuration
    }


    override fun calculateTimeForScrolling(dx: Int): Int {
        // dx is ignored; every distance reports minDuration.
        return minDuration
    }

    companion object {

        private const val MAX_ITEMS = 8
    }

}
