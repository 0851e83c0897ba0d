/*
 * Supplies the sync layer with what it needs to fetch meetings. That is a GET request from a fresh
 * ApiClientFactory carrying the stored external user id and token as headers, a MeetingParser for
 * the reply, and the OBJECT result type.
 */
package app.meetings

import app.adapter.JsonParser
import app.adapter.Presenter
import app.config.AppConfig
import app.network.ApiClientFactory
import app.network.MeetingType
import app.sync.ApiRequest
import app.sync.DataSync
import app.sync.SyncPrefs

open class MeetingRequestFactory: Presenter {

    override fun getTracker(): ApiRequest {
        val apiClientFactory = ApiClientFactory(AppConfig())

        val headers = HashMap<String, Any>()
        headers["X-EB-sso-id"] = getExternalUserId()
        headers["X-EB-sso-token"] = getExternalToken()
        return apiClientFactory.createApiClient(MeetingType.MEETINGS).get().withParams(headers)
    }

    override fun getParser(): JsonParser {
        return MeetingParser()
    }

    override fun getListener(): DataSync.ResultType {
        return DataSync.ResultType.OBJECT
    }

    /**
     * Both values default to an empty string when the preference is unset.
     */
    open fun getExternalUserId(): String {
        return SyncPrefs.getPreference("external_user_id", "") as String
    }

    open fun getExternalToken(): String {
        return SyncPrefs.getPreference("external_token", "") as String
    }
}
