/*
 * Builds a plain-text support report from AppInfo fields plus live state from several ProductCore
 * components and the preference store. Each call queries these sources again, so the text shows
 * the moment it is built. Java callers see the getter as buildDeviceInfo.
 */
@file:JvmName("DeviceInfoKt")

package com.pritelor.core.model

import features.AccountProvider
import app.beacon.BeaconComponent
import app.content.PreferenceStore
import app.util.UnsyncedTransactionHelper
import session.UserManager

@get:JvmName("buildDeviceInfo")
val AppInfo.deviceInfo: String
    get() {
        val prefs = PreferenceStore.getInstance()
        val userManager = ProductCore.getInstance().getComponent(UserManager::class.java)
        val beaconComponent = ProductCore.getInstance().getComponent(BeaconComponent::class.java)
        val pushService = ProductCore.getInstance()
            .getComponent(AccountProvider::class.java)
            .stateStore

        // The session can be null, and the user fields then print the literal text null, while a
        // missing push token prints Not set.
        val user = userManager.session
        val token = pushService.getPushToken()
        val isOptedIn = pushService.isOptedIn
        val locationEnabled = beaconComponent.progressBarElement.isLocationEnabled()
        // Null when the key is absent, and it is then printed as null.
        val lastTimestampFavorite = prefs.getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null)
        // trimMargin drops the blank first and last lines and strips each line up to its pipe, so
        // the report opens with five empty lines before the divider.
        return """
        |
        |
        |
        |
        |
        |——————————————————
        |*Device Info*:
        |Brand: $deviceBrand
        |Device: $deviceName
        |Model: $deviceModel
        |OS Version: $androidVersion
        |
        |*App Info*:
        |Package ID: $packageName
        |Product version: $productVersion
        |Application version: $versionCode
        |App code: $appCode
        |Push Device Token: ${token ?: "Not set"}
        |
        |*Event Info*:
        |Environment: $clusterGroupOrMissing
        |Event code: $eventCode
        |Schedule DB version: $scheduleDatabaseVersion
        |Attendee DB version: $attendeeDatabaseVersion
        |
        |*User Info*:
        |User ID: ${user?.id}
        |User roles: ${user?.roles?.joinToString { it.name }}
        |Last favorite synced: $lastTimestampFavorite
        |Unsynced Sessions: ${UnsyncedTransactionHelper.unsyncedSessionCount()}
        |Unsynced External Sessions: ${UnsyncedTransactionHelper.unsyncedExternalSessionCount()}
        |Location alert enabled: $locationEnabled
        |Notification enabled: $isOptedIn
    """.trimMargin()
    }
