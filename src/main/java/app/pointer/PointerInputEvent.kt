package app.pointer

import android.view.MotionEvent

/**
 * The pointers of one platform input event.
 *
 * @param pointers Each of the pointers being tracked.
 * @param motionEvent The platform's MotionEvent the pointers were read from.
 */
class PointerInputEvent(
    private val timestamp: Long,
    val pointers: List<PointerEventData>,
    val motionEvent: MotionEvent,
)
