package recommendation

interface AccessibilityStrings {
  fun emptyViewLoginSubtitle(): String
  fun emptyViewNoResultsTitle(): String
  fun noPermissionAttendeeList(): String
  fun tagBadgeTitle(): String
  fun attendeesPermissionViewSubtitle(): String
  fun descriptionMatches(): String
  /** The matches header action: its title and the spoken description of each of its states. */
  val title: String
  val defaultDescription: String
  val selectedDescription: String
  val loggedOutDescription: String
  val loginRequiredDescription: String
  val optedOutDescription: String
}
