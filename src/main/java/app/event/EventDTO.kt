package app.event

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Date

/**
 * One event of the cluster guide, as DefaultEventApi builds it and the event store keeps it.
 * Dates are ISO strings (yyyy-MM-dd...) in the event's zone (clusterGroupHash holds the zone id).
 */
data class EventDTO(
    val name: String,
    val mobileAPI: String? = null,
    val accountName: String? = null,
    val contextApi: String? = null,
    val clusterGroupHash: String? = null,
    val email: String? = null,
    val pcode: String? = null,
    val logo: String? = null,
    val bannerImage: String? = null,
    val accountId: String? = null,
    val featured: Int = 0,
    val clusterId: String? = null,
    val guideId: String? = null,
    val d: String? = null,
    val lowercaseCode: String? = null,
    val sponsor: Boolean = false,
    val eventCode: String,
    val showApp: Int = 1,
    val updatedAt: String? = null,
    val abbr: String? = null,
    val clusterExtraUrl: String? = null,
    val appURLScheme: String? = null,
    val showFeatureRequest: Boolean = false,
    val tixrDomain: String? = null,
    val isMultiEvent: Boolean = false,
    val liveURL: String? = null,
    val appEvent: Boolean = false,
    val cloudEventDomain: String? = null,
    val cloudEventSubdomains: Set<String> = emptySet(),
    val tapfamilyPcode: String? = null,
    val imageUrl: String? = null,
    val minVersion: String? = null,
    val isLoginRequired: Boolean = false,
    val restartOnLogout: Boolean = false,
    val deleted: Boolean = false,
    val accessedAt: Date? = null,
    /** The event's own settings as JSON text (the cluster guide's "extra" object); AppInfoStore reads it. */
    val configJson: String? = null,
) {
    val id: String get() = eventCode

    val code: String get() = eventCode

    /** The event's database name (the current event code, AppInfoProvider's currentDbName). */
    val dbName: String get() = eventCode

    /** The event's web address (the cluster guide's extra "url"). */
    val url: String? get() = clusterExtraUrl

    /** When the event was last opened; recent events are the ones opened lately. */
    val date: Date? get() = accessedAt

    /** Events with a private code are left out of the public listings. */
    val hasPrivateCode: Boolean get() = !pcode.isNullOrEmpty()

    /** Shown in the app (live); others are past or coming soon. */
    val isActive: Boolean get() = showApp != 0

    fun isLive(): Boolean = isActive

    fun isDeleted(): Boolean = deleted

    fun shouldRestartOnLogout(): Boolean = restartOnLogout

    fun getTitle(): String? = name

    fun getSubTitle(): String? = d

    fun getMultiEventCode(): String? = lowercaseCode

    fun getMultiEventNames(): List<String> = cloudEventSubdomains.toList()

    fun getStartDate(): ZonedDateTime = parseDate(accountName)

    fun getEndDate(): ZonedDateTime = parseDate(contextApi)

    /** A missing date counts as the earliest day (1970-01-01), as it sorts first in EventSortFactory. */
    private fun parseDate(value: String?): ZonedDateTime =
        (value?.let { LocalDate.parse(it.take(10)) } ?: LocalDate.ofEpochDay(0)).atStartOfDay(
            clusterGroupHash?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneOffset.UTC
        )
}
