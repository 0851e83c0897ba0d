package viewutil

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.o_2
import kotlin.math.abs
import kotlin.math.sign

open class SnappingLinearLayoutManager(
    context: Context,
    protected open val customDuration: Int = 0,
    targetPosition: Int = 0,
    protected open val threshold: Int = MAX_ITEMS,
    protected open val minDuration: Int = 200
) : o_2(context) {

    protected open var firstVisiblePosition = 0
    protected open var isPending = false

    init {
        // isPending marks the first C call to apply the threshold jump.
        p(targetPosition)
        isPending = true
    }

    override fun B(): Int {
        // Zero means no custom duration, so the inherited value is used.
        return if (customDuration == 0) super.B() else customDuration
    }

    // On the first update, a target further away than the threshold is jumped to
    // so that only the last items are scrolled smoothly.
    override fun C(onItemScreenCenteredListener: RecyclerView.a0_2.a_2?) {

        if (isPending) {
            isPending = false
            // The sign is -1 when f() is below firstVisiblePosition, so the offset below is
            // subtracted in the right direction.
            val direction = (f() - firstVisiblePosition).sign

            if (abs(f() - firstVisiblePosition) > threshold) {
                // Example: firstVisiblePosition 0, f() 20, threshold 8 hands 12 to the listener,
                // leaving 8 items.
                onItemScreenCenteredListener?.b(f() - (threshold * direction))
            } else super.C(onItemScreenCenteredListener)
        } else super.C(onItemScreenCenteredListener)
    }

    override fun m() {
        (e() as? LinearLayoutManager)?.let { firstVisiblePosition = it.b2() }
        super.m()
    }


    override fun z(): Int {
        return if (customDuration == 0) super.z() else customDuration
    }


    override fun w(dx: Int): Int {
        // dx is ignored; every distance reports minDuration.
        return minDuration
    }

    companion object {

        private const val MAX_ITEMS = 8
    }

}
