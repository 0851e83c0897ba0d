/*
 * Forwards identify, track, screen and group calls to a Segment client and adds app and user
 * traits to them. start builds the client through the builder, applies privacy settings, and
 * records install or update events. Every later call goes through runWithClient, which does
 * nothing until a client exists and re-applies privacy settings before each call. reset shuts the
 * client down and drops it, so start must run again before anything is sent. identify and logout
 * share the identity key, which combines the cluster group and the user id.
 */
package app.analytics3

import android.content.Context
import app.adapter.PreferenceStore
import app.analytics2.AnalyticsService
import app.analytics2.AnalyticsSettings
import app.analytics2.Event
import app.analytics2.Screen
import app.analytics2.Trackable
import app.content.GlobalPrefs
import session.PlatformSession
import session.User
import app.session2.ScreenView
import app.util.AppUtils
import app.util.Flags
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits

/**
 * Wrapper around the Segment tracker that supplies additional attributes/traits
 * to tracked events and identities.
 */
class SegmentTracker(
    private val builder: AnalyticsClientBuilder,
    private val appInfoProvider: AppInfoProvider,
    private val component: ScreenView,
    private val helper: ConfigHelper
) : AnalyticsService {
    private var identityKey: String? = null
    private var client: Analytics? = null

    constructor(
        context: Context,
        initialConfig: SegmentClient,
        appInfoProvider: AppInfoProvider,
        component: ScreenView
    ) : this(
        builder = AnalyticsClientBuilder.create(context)
            .setWriteKey(initialConfig.writeKey),
        helper = ConfigHelper(),
        appInfoProvider = appInfoProvider,
        component = component
    )

    /**
     * Add app attributes that are attached to identities and tracked events.
     */
    private fun addAppInfo(w: Traits, appInfo: AppInfo, settings: AnalyticsSettings) {
        // When tracking is disabled the value is "off", whatever isAnonymous says. When it is
        // enabled, the value is "anonymous" or "full".
        val privacySetting = if (settings.isTrackingEnabled) (if (settings.isAnonymous) "anonymous" else "full") else "off"
        // The attributes are nested under a single appInfo key, not written at the top level of
        // the traits.
        w.putValue("appInfo", Traits()
            .putValue("appCode", appInfo.appCode)
            .putValue("eventCode", appInfo.eventCode)
            .putValue("scheduleDbVersion", appInfo.scheduleDatabaseVersion)
            .putValue("attendeeDbVersion", appInfo.attendeeDatabaseVersion)
            .putValue("eventbaseHostProtocol", appInfo.eventbaseUri.scheme)
            .putValue("eventbaseHost", appInfo.eventbaseUri.host)
            .putValue("privacySetting", privacySetting)
        )
    }

    private fun addExternalIds(w: Traits, user: User?) {
        if (user != null) {
            val accountsMap = Traits()
            // Platform sessions are skipped. Each other account is keyed by its type, so with two
            // accounts of the same type only the last userId is kept.
            user.accounts
                .filterNot { it is PlatformSession }
                .forEach {
                    accountsMap.putValue(it.type, it.userId)
                }
            // A user with no qualifying accounts still gets an empty externalIds map.
            w.putValue("externalIds", accountsMap)
        }
    }

    private fun addUserTraits(w: Traits, user: User?) {
        if (user != null) {
            w.putValue("rawEbId", user.id)

            // Name and email are added only when a profile exists. rawEbId is set either way.
            user.profile?.let {
                w
                    .putValue("firstName", it.firstName)
                    .putValue("lastName", it.lastName)
                    .putValue("email", it.email)
            }
        }
    }

    /**
     * Initialize the tracking client.
     */
    override fun start() {
        initClient()
    }

    /**
     * Reset the tracking client and discard it.
     */
    override fun reset() {
        // No flush, because the client is shutting down. Privacy settings are still applied before
        // shutdown.
        runWithClient(flush = false) { it.shutdown() }
        // With the client cleared, every runWithClient call becomes a no-op until start builds a
        // new one.
        client = null
    }

    override fun logout() {
        // The key is cleared first, then the client's own stored identity is reset. If no client
        // exists, only the key is cleared.
        updateIdentityKey(null, null)
        runWithClient { it.reset() }
    }

    /**
     * Identify a user with traits that should be available globally
     */
    override fun identify(user: User?) {
        runWithClient { analytics ->
            val settings = component.analyticsSettings
            val appInfo = appInfoProvider.buildAppInfo()
            // In anonymous mode the user is dropped. The identity key then becomes null and no
            // user traits or external ids are sent; only appInfo remains.
            val r = if (settings.isAnonymous) null else user
            updateIdentityKey(r, appInfo)
            val w = Traits()
            addUserTraits(w, r)
            addExternalIds(w, r)
            addAppInfo(w, appInfo, settings)
            analytics.identify(
                identityKey,
                w, null
            )
        }
    }

    override fun track(event: Event) {
        runWithClient { analytics ->
            val settings = component.analyticsSettings
            val appInfo = appInfoProvider.buildAppInfo()
            val w = Traits()
            addAppInfo(w, appInfo, settings)
            // App info is added first, so an event property with the same key, such as appInfo,
            // replaces it.
            val props = Properties()
                .apply {
                    putAll(w)
                    putAll(event.properties)
                }
            analytics.track(event.name, props)
        }
    }

    override fun screen(screen: Screen) {
        runWithClient { analytics ->
            val props = Properties()
            props.put("title", screen.title)
            props.put("path", screen.path)
            props.put("traits", screen.traits)
            analytics.screen(screen.category, screen.name, props, null)
        }
    }

    /**
     * Associate the current user with a group of some kind
     */
    override fun group(trackable: Trackable?) {
        // A null trackable sends nothing.
        if (trackable != null) {
            runWithClient { analytics ->
                val w = Traits()
                w.putAll(trackable.properties)
                analytics.group(trackable.id,
                    w, null)
            }
        }
    }

    /**
     * Flushing requires both the platform flag and the debug instant-sync setting to be on.
     */
    private fun isTrackingEnabled(): Boolean = helper.isPlatformSupported() && helper.isAnalyticsEnabled()

    private fun initClient() {
        // If the builder returns null because no write key is set, client stays null and no
        // install or update event is tracked.
        client = builder.buildClient()
            ?.also { applyPrivacySettings(it) }
            ?.also { trackAppUpdate(it) }
    }

    /**
     * Privacy settings are applied again on every call, so a change to anonymity takes effect at
     * the next call, not only at start.
     */
    private fun runWithClient(flush: Boolean = true, block: (Analytics) -> Unit) {
        client?.let { analytics ->
            applyPrivacySettings(analytics)
            block(analytics)
            // When this is false, the events are left to the client's own upload schedule.
            if (flush && isTrackingEnabled()) {
                analytics.flush()
            }
        }
    }

    private fun applyPrivacySettings(c: Analytics) {
        val settings = component.analyticsSettings
        val anonymous = settings.isAnonymous
        c.analyticsContext.apply {
            val device = device()
            // Anonymous mode masks the ip, blanks userId, and removes the advertising and device
            // ids. The non-anonymous branch writes them back, so switching modes in either
            // direction is reflected.
            if (anonymous) {
                put("ip", "anonymous")
                put("userId", "")
                device.put("adTrackingEnabled", false)
                device.remove("advertisingId")
                device.remove("id")
            } else {
                val appInfo = appInfoProvider.buildAppInfo()
                val adId = appInfo.advertisingId
                device.put("advertisingId", adId)
                // Ad tracking is reported as enabled only when an advertising id is present.
                device.put("adTrackingEnabled", AppUtils.isNotEmpty(adId))
                device.put("id", appInfo.deviceId)
            }
            put("userTracking", !anonymous)
        }
    }

    /**
     * The identity key is the cluster group and the user id, or null when either is missing.
     */
    @Synchronized private fun updateIdentityKey(user: User?, appInfo: AppInfo?) {
        // Both values are required. For example, cluster group "eu" and user id "42" give
        // "eu:::42".
        identityKey = if (user != null && appInfo != null) {
            appInfo.clusterGroupOrMissing + ":::" + user.id
        } else {
            null
        }
    }

    private fun trackAppUpdate(c: Analytics) {
        val appInfo = appInfoProvider.buildAppInfo()
        val version = appInfo.versionName
        val build = appInfo.versionCode
        helper.preferences.also {
            val lastVersion = it.getString2(KEY_VERSION, null)
            val lastBuild = it.getInt2(KEY_BUILD, -1)

            // A stored build of -1 (nothing saved yet) counts as an install, and an equal build
            // sends nothing. Any other value counts as an update; for example, stored 41 and
            // current 42 track Application Updated with previous_build 41.
            when (lastBuild) {
                -1 -> {
                    c.track(
                        "Application Installed", Properties()
                            .putValue("version", version)
                            .putValue("build", build)
                    )
                }
                build -> {
                    // No change
                }
                else -> {
                    c.track(
                        "Application Updated", Properties()
                            .putValue("version", version)
                            .putValue("build", build)
                            .putValue("previous_version", lastVersion)
                            .putValue("previous_build", lastBuild)
                    )
                }
            }
            // The current version and build are saved on every start, so the next start compares
            // against them.
            it.putString2(KEY_VERSION, version)
            it.putInt2(KEY_BUILD, build)
        }
    }

    /**
     * Open, so a subclass passed to the main constructor can override the flag, debug setting and
     * preference sources.
     */
    open class ConfigHelper {
        open fun isPlatformSupported(): Boolean = Flags.isEnabled()

        open fun isAnalyticsEnabled(): Boolean = DebugSettings.isAnalyticsInstantSync

        open val preferences: GlobalPrefs
            get() = GlobalPrefs.getInstance()
    }

    companion object {
        private const val KEY_VERSION = "com.pritelor.analytics2.data.segment.version"
        private const val KEY_BUILD = "com.pritelor.analytics2.data.segment.build"
    }
}
