/*
 * Holds pointer input between reading a platform event and processing it. PointerEventData is a
 * snapshot of one pointer. PointerInputEventResult keys the resulting changes by PointerId and
 * keeps the event they came from. PointerConsumption keeps two mutable flags that can be set after
 * creation. historical defaults to no samples and scrollDelta to Offset.Zero, so events without
 * them can leave both out.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.pointer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.HistoricalChange
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerType

/** One pointer of a [PointerInputEvent], as read from the platform event. */
class PointerEventData(
    val id: PointerId,
    val uptimeMillis: Long,
    val position: Offset,
    val originalPosition: Offset,
    val pressed: Boolean,
    val pressure: Float,
    val type: PointerType,
    val historical: List<HistoricalChange> = emptyList(),
    val scrollDelta: Offset = Offset.Zero,
)

/** Maps a position recorded earlier into the coordinates of the current event. */
fun interface PositionCalculator {
    fun calculatePosition(position: Offset): Offset
}

/** The changes that [PointerInputProcessor] made of one event, by pointer id. */
internal class PointerInputEventResult(
    val changes: Map<PointerId, PointerInputChange>,
    val pointerInputEvent: PointerInputEvent,
)

/** Whether the down and the move of a [PointerInputChange] were consumed. */
internal class PointerConsumption(var downChange: Boolean, var moveChange: Boolean)
