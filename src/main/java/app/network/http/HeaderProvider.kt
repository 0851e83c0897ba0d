/*
 * Builds request headers from app info fetched on each call: a User-Agent with the product and
 * Android versions, and an X-EB-INFO header holding device, app and database details as a JSON
 * string.
 */
package app.network.http

import com.pritelor.core.model.AppInfoProvider
import org.json.JSONObject

class HeaderProvider(private val appInfoProvider: AppInfoProvider) {

    fun buildHeaders() : StringMap {
        val info = appInfoProvider.buildAppInfo()
        val json = JSONObject().apply {
            put("deviceID", info.deviceId)
            put("device", info.deviceName)
            put("platform", "Android")
            put("platformVersion", info.androidVersion)
            put("productVersion", info.productVersion)
            put("build", info.versionCode)
            put("appID", info.packageName)
            put("eventCode", info.eventCode)
            put("clientCode", info.appCode)
            put("scheduleDbVer", info.scheduleDatabaseVersion)
            // A missing attendee database version is sent as an empty string rather than left out.
            put("attendeeDbVer", info.attendeeDatabaseVersion ?: "")

            put("eventbaseCluster", info.clusterGroupOrMissing)
        }
        return mapOf(
                "User-Agent" to "Acmeapp/${info.productVersion} Android ${info.androidVersion}",
                "X-EB-INFO" to json.toString()
        )
    }

}

/**
 * Header name to value.
 */
typealias StringMap = Map<String, String>
