/*
 * Pairs a target position with a smoothScroll flag; covariant in the position type.
 */
package app.schedule2

data class PositionUpdate<out P : PositionIntent>(
    val position: P,
    val smoothScroll: Boolean
)
