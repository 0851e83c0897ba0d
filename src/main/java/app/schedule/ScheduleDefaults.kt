package app.schedule

import app.api.ApiEndpoint

/**
 * Defaults of the schedule feature's services when no setting names their own.
 */
object ScheduleDefaults {
    /** The app's backend (API_url_prefix_secure). */
    val defaultServiceUrl: String
        get() = ApiEndpoint.getBaseUrl()

    /** The key the session statuses are kept under (CONFIG_schedule_v2_session_status). */
    const val SESSION_STATUS = "session_status"
}
