/*
 * Single-method interface for anything that yields an integer on demand.
 */
package app.resources2

fun interface ValueProvider {
  fun resolveInt() : Int
}
