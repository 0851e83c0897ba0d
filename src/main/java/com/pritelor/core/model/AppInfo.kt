package com.pritelor.core.model

import android.net.Uri

/**
 * Class containing a user's device and eventbase information.
 *
 * @property deviceId The id of the device
 * @property deviceBrand The brand of the device that is being used by the user
 * @property deviceName The name of the device that is being used by the user
 * @property deviceModel The model of the device that is being used by the user
 * @property advertisingId The corresponding advertising ID
 * @property androidVersion The version of Android OS
 * @property appCode The code of the app
 * @property eventbaseUri The uri of the eventbase
 * @property eventCode The code of the event
 * @property scheduleDatabaseVersion The version number of the local db
 * @property clusterGroup The registered cluster group
 * @property attendeeGroupCode The registered attendee group
 * @property rootDetectionEnabled Flag to display if root detection is enabled
 * @property attendeeDatabaseVersion The version number of the attendee database
 * @property playstoreUpgradeUrl The PlayStore upgrade URL
 * @property appstoreUpgradeUrl The AppStore upgrade URL
 */
open class AppInfo(fields: AppInfoProvider.AppInfoBuilder) {
    /**
     * Null text fields become empty strings, so callers can read them without null checks;
     * advertisingId, versionName, eventCode and the database versions keep their nullability.
     */
    open val deviceId = fields.deviceId ?: ""
    open val deviceBrand = fields.deviceBrand ?: ""
    open val deviceName = fields.deviceName ?: ""
    open val deviceModel = fields.deviceModel ?: ""
    open val advertisingId = fields.advertisingId
    open val androidVersion = fields.androidVersion ?: ""
    open val packageName = fields.packageName ?: ""
    open val productVersion = fields.productVersion ?: ""
    open val versionName = fields.versionName
    open val versionCode = fields.versionCode
    open val appCode = fields.appCode ?: ""
    /**
     * A missing base address becomes the URI parsed from an empty string rather than null.
     */
    open val eventbaseUri = fields.eventbaseUri ?: Uri.parse("")
    open val eventCode = fields.currentDbName
    open val rootDetectionEnabled = fields.rootDetectionEnabled
    open val attendeeDatabaseVersion = fields.attendeeDatabaseVersion
    open val scheduleDatabaseVersion = fields.scheduleDatabaseVersion
    /**
     * Empty cluster group, store URLs are turned into null, so null is the one "not set" value,
     * matching clusterGroupOrMissing and the crash report fallback.
     */
    open val clusterGroup = fields.clusterGroup?.takeIf { it.isNotEmpty() }
    open val appstoreUpgradeUrl = fields.appstoreUpgradeUrl?.takeIf { it.isNotEmpty() }
    open val playstoreUpgradeUrl = fields.playstoreUpgradeUrl?.takeIf { it.isNotEmpty() }
    open val attendeeGroupCode = fields.attendeeGroupCode ?: ""
    open val event = fields.event
    /** The code of the selected event (currentDbName): empty or null while none is selected. */
    open val defaultEventCode = fields.currentDbName

    /** The current event's name; null while no event is open. */
    open val eventName: String? get() = event?.name

    /** Returns the cluster group or a missing cluster group code **/
    val clusterGroupOrMissing: String get() = clusterGroup ?: "missing_cluster_group"

    /**
     * Lists the public fields; packageName is included but the upgrade URLs are not.
     */
    override fun toString(): String {
        return "AppInfo(" +
                "deviceId=$deviceId, " +
                "deviceBrand=$deviceBrand, " +
                "deviceName=$deviceName, " +
                "deviceModel=$deviceModel, " +
                "advertisingId=$advertisingId, " +
                "androidVersion=$androidVersion, " +
                "packageName=$packageName, " +
                "productVersion=$productVersion, " +
                "versionName=$versionName, " +
                "versionCode=$versionCode, " +
                "appCode=$appCode, " +
                "eventbaseUri=$eventbaseUri, " +
                "eventCode=$eventCode, " +
                "attendeeDatabaseVersion=$attendeeDatabaseVersion, " +
                "scheduleDatabaseVersion=$scheduleDatabaseVersion, " +
                "clusterGroup=$clusterGroup, " +
                "attendeeGroupCode=$attendeeGroupCode, " +
                "rootDetectionEnabled=$rootDetectionEnabled, " +
                "event=$event" +
                ")"
    }

    companion object
}
