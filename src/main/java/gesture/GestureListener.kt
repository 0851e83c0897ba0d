/*
 * Callback receiving a view, its motion event and a point, all nullable.
 */
package gesture

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View

fun interface GestureListener {
  fun onGesture( view: View?, event: MotionEvent?, point: PointF? )
}
