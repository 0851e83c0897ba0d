/*
 * Gathers device, build, preference and database details into one mutable AppInfoBuilder and
 * publishes a fresh AppInfo snapshot to a BehaviorSubject after each change. initialize must run
 * first: it fills the fixed fields, starts coroutines that add the advertising ID and follow the
 * attendee and schedule databases, and then loads the current event while blocking. Each setter
 * writes the builder, persists the value under the preference key that initialize reads back, and
 * publishes again.
 */
package com.pritelor.core.model

import android.content.Context
import android.net.Uri
import android.os.Build
import net.sqlcipher.database.SQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.api.ApiEndpoint
import app.attendee2.AttendeeVersion
import app.component.AppComponent
import app.config2.AppConfig
import app.content.GlobalPrefs
import app.content.PreferenceStore
import app.event.EventDTO
import app.bus.EventBus
import app.extensions.DeviceIds
import app.extensions.getAppComponent
import app.resources.StringIds
import app.database3.VersionNumber
import app.setup.AppServices
import app.util.AppUtils
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Component that provides app info to logging systems.
 */
open class AppInfoProvider(
    private val context: Context,
    private val product: ProductCore,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : AppComponent {
    /**
     * Keeps the latest AppInfo, so a new subscriber gets it at once; nothing is emitted before the
     * first publishAppInfo call.
     */
    private val appInfoSubject = BehaviorSubject.create<AppInfo>()
    /**
     * The single builder that every update writes into; each published AppInfo is built from its
     * current field values.
     */
    private val infoBuilder = AppInfoBuilder()

    override fun initialize() {
        EventBus.register(this)

        // Load the native SQLCipher libraries
        SQLiteDatabase.loadLibs(context)

        val prefs = PreferenceStore.getInstance()
        val globalPrefs = GlobalPrefs.getInstance()

        val deviceId = DeviceIds.getDeviceId(context)

        infoBuilder.apply {
            this.deviceId = deviceId ?: ""
            deviceBrand = Build.BRAND
            deviceName = Build.DEVICE
            deviceModel = Build.MODEL
            androidVersion = Build.VERSION.RELEASE
            packageName = context.packageName
            productVersion = context.getString(StringIds.product_version)
            versionName = AppUtils.getVersionName()
            versionCode = AppUtils.getVersionCode()
            appCode = context.getString(StringIds.app_code)
            // Read from GlobalPrefs with an empty default, so a first launch gives an empty string
            // rather than null.
            currentDbName = getCurrentDbName()
            rootDetectionEnabled = AppConfig.isConfiguredByResources().toString()
            eventbaseUri = Uri.parse(ApiEndpoint.getBaseUrl())
            // Falls back to the default_cluster_group resource; an empty result is turned into
            // null at the end of this block.
            clusterGroup = globalPrefs.getString2(
                "app_info_cluster_group",
                context.getString(StringIds.default_cluster_group)
            )
            attendeeGroupCode = prefs.getString2(
                "app_info_attendee_group_code",
                ""
            )
            // Empty stored URLs become null, so AppInfo reports them as absent.
            playstoreUpgradeUrl = globalPrefs.getString2("playstore_upgrade_url", "")
                .takeIf { it.isNullOrEmpty().not() }
            appstoreUpgradeUrl = globalPrefs.getString2("appstore_upgrade_url", "")
                .takeIf { it.isNullOrEmpty().not() }

            if (clusterGroup.isNullOrEmpty()) {
                clusterGroup = null
            }
        }

        // These coroutines run concurrently with loadEvent below, so early snapshots may still
        // lack the advertising ID or database versions.
        coroutineScope.launch(Dispatchers.Default) {
            infoBuilder.advertisingId = AppUtils.getAdvertisingId()
            publishAppInfo()
        }
        coroutineScope.launch(Dispatchers.Default) {
            // Each emission of the current attendee database sets its version text; no database,
            // or a version that is not an AttendeeVersion, gives null.
            product.getAppComponent<AppServices>()
                .createLocalSource()
                .observeCurrent()
                .collect { database ->
                    (database?.currentVersion as? AttendeeVersion).apply {
                        infoBuilder.attendeeDatabaseVersion = this?.toString()
                    }
                    publishAppInfo()
                }
        }
        coroutineScope.launch(Dispatchers.Default) {
            // Uses the VersionNumber value as an Int, e.g. a value of 12 gives 12; no database or
            // another version type gives 0.
            product.getAppComponent<AppServices>()
                .createLocalDataSource()
                .observeCurrent()
                .collect { database ->
                    infoBuilder.scheduleDatabaseVersion = (database?.currentVersion as? VersionNumber)?.value?.toInt() ?: 0
                    publishAppInfo()
                }
        }

        loadEvent(infoBuilder.currentDbName)
    }

    fun setAttendeeGroupCode(attendeeGroupCode: String) {
        infoBuilder.attendeeGroupCode = attendeeGroupCode
        val prefs = PreferenceStore.getInstance()
        prefs.putString2("app_info_attendee_group_code", attendeeGroupCode)
        publishAppInfo()
    }

    /**
     * A null argument falls back to the default_cluster_group resource, and an empty result is
     * stored and published as null.
     */
    fun setClusterGroup(clusterGroup: String?) {
        val clusterGroupOrDefault =
            clusterGroup ?: context.getString(StringIds.default_cluster_group)
        val clusterGroupOrNull = clusterGroupOrDefault.run {
            if (this.isNullOrEmpty()) {
                null
            } else {
                this
            }
        }
        infoBuilder.clusterGroup = clusterGroupOrNull
        val globalPrefs = GlobalPrefs.getInstance()
        globalPrefs.putString2("app_info_cluster_group", clusterGroupOrNull)
        publishAppInfo()
    }

    /**
     * Updates the code of the current event database. Passing null removes the stored code.
     * @param eventCode code of the event
     */
    open fun setCurrentDbName(eventCode: String?) {
        if (eventCode != null) {
            GlobalPrefs.getInstance().putString2("currentDbName", eventCode)
        } else {
            GlobalPrefs.getInstance().remove2("currentDbName")
        }

        infoBuilder.currentDbName = eventCode
        loadEvent(eventCode)
    }

    /**
     * Sets the PlayStore upgrade URL.
     */
    fun setPlaystoreUpgradeUrl(url: String?) {
        // Null or empty is kept as an empty string in the builder, which AppInfo then reports as
        // null; the raw url goes to prefs.
        infoBuilder.playstoreUpgradeUrl = if (url.isNullOrEmpty()) "" else url
        GlobalPrefs.getInstance().putString2("playstore_upgrade_url", url)
        publishAppInfo()
    }

    /**
     * Sets the AppStore upgrade URL.
     */
    fun setAppstoreUpgradeUrl(url: String?) {
        infoBuilder.appstoreUpgradeUrl = if (url.isNullOrEmpty()) "" else url
        GlobalPrefs.getInstance().putString2("appstore_upgrade_url", url)
        publishAppInfo()
    }

    open fun getDefaultEventCode(): String {
        return context.getString(StringIds.default_event_code)
    }

    open fun getAppInfoStream(): Observable<AppInfo> {
        return appInfoSubject
    }

    open fun buildAppInfo(): AppInfo {
        return AppInfo(infoBuilder)
    }

    /**
     * Locking on infoBuilder makes publishes from the coroutines and the setters build and emit
     * one at a time.
     */
    private fun publishAppInfo() {
        synchronized(infoBuilder) {
            appInfoSubject.onNext(buildAppInfo())
        }
    }

    /**
     * Rereads the event code stored in GlobalPrefs instead of the builder's currentDbName, then
     * looks the event up and publishes.
     */
    fun reloadEvent() {
        loadEvent(getCurrentDbName())
    }

    /**
     * runBlocking makes the suspending lookup synchronous on the caller's thread. The event is
     * looked up only when both the app code and the event code are non-null; otherwise it is
     * cleared to null. Either way, a new snapshot is published.
     */
    private fun loadEvent(eventCode: String?) = runBlocking {
        val appCode = infoBuilder.appCode
        val event = if (
            appCode != null &&
            eventCode != null
        ) {
            product.getAppComponent<app.core.AppComponent>()
                .database
                .findEvent(
                    appCode,
                    eventCode
                )
        } else {
            null
        }
        infoBuilder.event = event
        publishAppInfo()
    }

    private fun getCurrentDbName(): String? = GlobalPrefs.getInstance().getString2("currentDbName", "")

    /**
     * A mutable holder shared by all updates; AppInfo turns its null text fields into defaults
     * when it is built.
     */
    class AppInfoBuilder {
        var deviceId: String? = null
        var deviceBrand: String? = null
        var deviceName: String? = null
        var deviceModel: String? = null
        var advertisingId: String? = null
        var androidVersion: String? = null
        var packageName: String? = null
        var productVersion: String? = null
        var versionName: String? = null
        var versionCode = 0
        var appCode: String? = null
        var eventbaseUri: Uri? = null
        var currentDbName: String? = null
        var rootDetectionEnabled: String? = null
        var event: EventDTO? = null
        var scheduleDatabaseVersion = 0
        var attendeeDatabaseVersion: String? = null
        var clusterGroup: String? = null
        var attendeeGroupCode: String? = null
        var playstoreUpgradeUrl: String? = null
        var appstoreUpgradeUrl: String? = null
    }

    companion object
}
