/*
 * Turns each PointerInputEvent into PointerInputChanges keyed by pointer id. Each change pairs the
 * pointer's current data with what was recorded for that id at the previous event. Only pressed
 * pointers keep a record. A released pointer is removed, so its next press starts fresh. reset
 * forgets every record.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.pointer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.util.fastForEach
import java.util.LinkedHashMap

internal class PointerInputProcessor {
    private val states = mutableMapOf<PointerId, PointerRecord>()
    private class PointerRecord(
        val uptimeMillis: Long,
        val position: Offset,
        val pressed: Boolean,
        val type: PointerType
    )

    fun processEvent(
        pointerInputEvent: PointerInputEvent,
        positionCalculator: PositionCalculator
    ): PointerInputEventResult {
        // LinkedHashMap keeps the pointers in the event's order, and the size is known in advance.
        val pointers = LinkedHashMap<PointerId, PointerInputChange>(
            pointerInputEvent.pointers.size
        )
        pointerInputEvent.pointers.fastForEach {
            val record = states[it.id]
            val previousTime: Long
            val previousPosition: Offset
            val previousPressed: Boolean
            // A pointer with no record reports its previous time and position equal to the current
            // ones, and not pressed, so every delta is zero.
            if (record == null) {
                previousTime = it.uptimeMillis
                previousPosition = it.position
                previousPressed = false
            } else {
                previousTime = record.uptimeMillis
                previousPressed = record.pressed
                // The stored raw position is mapped by positionCalculator at this point. For
                // example, a record saved at (10,10) comes out in whatever space the calculator
                // uses now.
                previousPosition = positionCalculator.calculatePosition(record.position)
            }

            // Create change with defaults for consumption
            pointers[it.id] = PointerInputChange(
                id = it.id,
                uptimeMillis = it.uptimeMillis,
                position = it.position,
                pressed = it.pressed,
                pressure = it.pressure,
                previousUptimeMillis = previousTime,
                previousPosition = previousPosition,
                previousPressed = previousPressed,
                isInitiallyConsumed = false,
                type = it.type,
                historical = it.historical,
                scrollDelta = it.scrollDelta
            )

            // originalPosition is stored rather than position, because the position calculator is
            // applied to it only when it is read back.
            if (it.pressed) {
                states[it.id] = PointerRecord(
                    it.uptimeMillis,
                    it.originalPosition,
                    it.pressed,
                    it.type
                )
            } else {
                // No reason to keep the state around anymore.
                states.remove(it.id)
            }
        }

        // The event is returned with the changes so that callers still have access to the
        // MotionEvent.
        return PointerInputEventResult(pointers, pointerInputEvent)
    }

    fun reset() {
        states.clear()
    }
}
