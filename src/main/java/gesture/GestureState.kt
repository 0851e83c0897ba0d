/*
 * States a gesture can be in, from idle through animated zoom.
 */
package gesture

internal enum class GestureState {
  NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
}
