/*
 * Logout tracking event with a constant event name and no properties.
 */
package app.sync

import app.analytics.TrackingEvent

class LogoutRequest : TrackingEvent {
  override val name: String
    get() = "eb_logout.v1"

  /**
   * Each read returns an empty map, so no extra data is sent.
   */
  override val properties: Map<String, Any>
    get() = emptyMap()
}
