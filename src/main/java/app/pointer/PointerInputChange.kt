@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.pointer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.HistoricalChange
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerType

/**
 * The data that is passed around regarding a pointer event.
 */
internal class PointerInputChange(

    /**
     * The id of the pointer, denoting this particular stream of events.  See [PointerId].
     */
    val id: PointerId,

    /**
     * The time of this event.
     */
    val uptimeMillis: Long,

    /**
     * The current position of the pointer.
     */
    val position: Offset,

    /**
     * The current state of the pointer's up/down.  Pressed means the pointer is down (contacting the
     * screen), normal means the pointer is up (not touching).
     */
    val pressed: Boolean,

    /**
     * The time of the previous event of this pointer.
     */
    val previousUptimeMillis: Long,

    /**
     * The position of the pointer at the previous event of this pointer.
     */
    val previousPosition: Offset,

    /**
     * Whether or not the pointer was pressed immediately before this change event.
     */
    val previousPressed: Boolean,

    isInitiallyConsumed: Boolean,

    /**
     * The type of the pointer.
     */
    val type: PointerType,

    /**
     * The amount of scroll in x and y positions.
     */
    val scrollDelta: Offset

) {

    /**
     * Stays null when the primary constructor is used, and the pressure getter then reports 0.
     */
    private var pressureValue: Float? = null

    /**
     * Stays null unless the constructor taking a historical list ran, and the historical getter
     * then returns an empty list.
     */
    private var historicalValue: List<HistoricalChange>? = null

    /**
     * Both the down and move flags start equal to isInitiallyConsumed.
     */
    private var consumedState = PointerConsumption(isInitiallyConsumed, isInitiallyConsumed)

    /**
     * Records a pressure on top of the primary constructor. Type defaults to Touch and scrollDelta
     * to Offset.Zero.
     */
    constructor(
        id: PointerId,
        uptimeMillis: Long,
        position: Offset,
        pressed: Boolean,
        pressure: Float,
        previousUptimeMillis: Long,
        previousPosition: Offset,
        previousPressed: Boolean,
        isInitiallyConsumed: Boolean,
        type: PointerType = PointerType.Touch,
        scrollDelta: Offset = Offset.Zero
    ) : this(
        id,
        uptimeMillis,
        position,
        pressed,
        previousUptimeMillis,
        previousPosition,
        previousPressed,
        isInitiallyConsumed,
        type,
        scrollDelta
    ) {
        pressureValue = pressure
    }

    /**
     * Chains through the pressure constructor, so pressure is set first and the historical list
     * after it.
     */
    constructor(
        id: PointerId,
        uptimeMillis: Long,
        position: Offset,
        pressed: Boolean,
        pressure: Float,
        previousUptimeMillis: Long,
        previousPosition: Offset,
        previousPressed: Boolean,
        isInitiallyConsumed: Boolean,
        type: PointerType,
        historical: List<HistoricalChange>,
        scrollDelta: Offset
    ) : this(
        id,
        uptimeMillis,
        position,
        pressed,
        pressure,
        previousUptimeMillis,
        previousPosition,
        previousPressed,
        isInitiallyConsumed,
        type,
        scrollDelta
    ) {
        historicalValue = historical
    }

    /**
     * The pressure of the pointer; 0 when none was given.
     */
    val pressure: Float
        get() = pressureValue ?: 0.0f

    /**
     * A collection of all the historical changes this point went though between the previous change
     * and this one.
     */
    val historical: List<HistoricalChange>
        get() = historicalValue ?: emptyList()

    /**
     * Sets both flags. Copies hold this same consumption object, so consuming any copy also marks
     * this change as consumed.
     */
    fun consume() {
        consumedState.downChange = true
        consumedState.moveChange = true
    }

    /**
     * Creates a copy that keeps this change's pressure and shares its consumption state.
     */
    fun copy(
        id: PointerId = this.id,
        uptimeMillis: Long = this.uptimeMillis,
        position: Offset = this.position,
        pressed: Boolean = this.pressed,
        previousUptimeMillis: Long = this.previousUptimeMillis,
        previousPosition: Offset = this.previousPosition,
        previousPressed: Boolean = this.previousPressed,
        type: PointerType = this.type,
        historical: List<HistoricalChange>,
        scrollDelta: Offset = this.scrollDelta
    ): PointerInputChange = PointerInputChange(
        id,
        uptimeMillis,
        position,
        pressed,
        this.pressure,
        previousUptimeMillis,
        previousPosition,
        previousPressed,
        false,
        type,
        historical,
        scrollDelta
    ).also {
        // Replaces the fresh state, which was built unconsumed, with this change's own object.
        // Consumption made through either change is then seen by both.
        it.consumedState = this.consumedState
    }

    /**
     * True if this pointer event has been consumed; false otherwise.
     */
    fun isConsumed(): Boolean {
        // Counts as consumed when either flag is set.
        return consumedState.downChange || consumedState.moveChange
    }

    override fun toString(): String {
        return "PointerInputChange(id=$id, " +
                "uptimeMillis=$uptimeMillis, " +
                "position=$position, " +
                "pressed=$pressed, " +
                "pressure=$pressure, " +
                "previousUptimeMillis=$previousUptimeMillis, " +
                "previousPosition=$previousPosition, " +
                "previousPressed=$previousPressed, " +
                "isConsumed=${isConsumed()}, " +
                "type=$type, " +
                "historical=$historical," +
                "scrollDelta=$scrollDelta)"
    }
}
