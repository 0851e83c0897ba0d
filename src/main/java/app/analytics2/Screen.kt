/*
 * Value holder for a screen's name, path and traits, with optional title and category.
 */
package app.analytics2

data class Screen(
  val name: String,
  val title: String?,
  val path: String,
  val traits: Map<String, Any?>,
  val category: String?,
) {
  companion object
}
