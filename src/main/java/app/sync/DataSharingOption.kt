/*
 * Sharing channels, each tied to the user-data key that stores its setting.
 */
package app.sync

enum class DataSharingOption(val userDataKey: String) {
  EMAIL("allow_email"),
  DIRECT_MESSAGE("allow_instant")
}
