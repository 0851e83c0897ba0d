package app.analytics2

/**
 * Trackable item.
 *
 * @property id identifier of the tracked item.
 * @property properties additional properties tracked with the item.
 */
interface Trackable {
  val id: String
  val properties: Map<String, Any?>
}
