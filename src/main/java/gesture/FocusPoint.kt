/*
 * Three anchor positions: centre, top-left corner and bottom-right corner.
 */
package gesture

internal enum class FocusPoint {
  CENTER, TOP_LEFT, BOTTOM_RIGHT
}
