package recommendation

interface AccessibilityStrings {
  fun emptyViewLoginSubtitle(): String
  fun emptyViewNoResultsTitle(): String
  fun noPermissionAttendeeList(): String
  fun tagBadgeTitle(): String
  fun attendeesPermissionViewSubtitle(): String
  fun descriptionMatches(): String
}
