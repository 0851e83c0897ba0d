package app.analytics2

import com.pritelor.core.model.AppInfo
import session.PlatformSession
import session.User

// Extension functions for analytics.

/**
 * Create a map `field name -> value` representing [AnalyticsSettings] and [AppInfo]
 * to be included in analytics identification and tracking.
 */
fun AnalyticsService.appInfoProperties(appInfo: AppInfo, config: AnalyticsSettings): Map<String, Any?> {
  // Disabled wins over the anonymity flag, so a disabled config reports "off" whatever isAnonymous
  // holds.
  val privacySetting =
    when {
      !config.isEnabled -> "off"
      config.isAnonymous -> "anonymous"
      !config.isAnonymous -> "full"
      else -> "off"
    }

  // Null eventCode, attendee version, URI scheme or host become empty strings; appCode and
  // scheduleDbVersion pass through as they are.
  return mapOf<String, Any?>(
    "appCode" to appInfo.appCode,
    "eventCode" to appInfo.eventCode.orEmpty(),
    "scheduleDbVersion" to appInfo.scheduleDatabaseVersion,
    "attendeeDbVersion" to appInfo.attendeeDatabaseVersion.orEmpty(),
    "eventbaseHostProtocol" to appInfo.eventbaseUri.scheme.orEmpty(),
    "eventbaseHost" to appInfo.eventbaseUri.host.orEmpty(),
    "privacySetting" to privacySetting,
  )
}

/**
 * Create a map `field name -> profile value` where the field
 * name specifies the external provider for [User.accounts] (except Eventbase)
 * and the value is the user id of that account.
 */
fun AnalyticsService.providerAccountsMap(user: User?): Map<String, Any?> {
  // A null user yields an empty map, so callers can merge the result without a null check.
  if (user == null) return emptyMap()

  val providerMap = mutableMapOf<String, Any?>()
  for (account in user.accounts) {
    // Eventbase accounts are not included
    if (account is PlatformSession) continue
    // Accounts sharing a providerId overwrite each other, so the last one in user.accounts wins.
    providerMap[account.type] = account.userId
  }
  return providerMap
}

/**
 * Create a map `field name -> profile value` with the raw user id and,
 * when the user has a profile, the profile's first name, last name and email.
 */
fun AnalyticsService.userProfileMap(user: User?): Map<String, Any?> {
  if (user == null) return emptyMap()
  return mutableMapOf<String, Any?>().apply {
    put("rawEbId", user.id)
    // Name and email keys are added only when a profile exists; nulls inside it become empty
    // strings.
    user.profile?.let {
      put("firstName", it.firstName.orEmpty())
      put("lastName", it.lastName.orEmpty())
      put("email", it.email.orEmpty())
    }
  }
}
