/*
 * Sends app analytics to Firebase through a FirebaseAnalyticsWrapper obtained in start(). Until
 * start() runs, or when the config disables analytics, the wrapper is null and every tracking call
 * does nothing. Events, screens, identities and groups are turned into flat string maps by
 * flatMap, which sanitizes keys and cuts keys and values to length limits before they are sent as
 * user properties or Bundle parameters. Each event and identify call also carries flattened
 * appInfo properties built from AppInfoProvider and the current analyticsSettings. The user
 * identity is kept in a field that identify() and reset() update.
 */
package analytics2

import android.os.Bundle
import app.analytics2.appInfoProperties
import app.analytics2.providerAccountsMap
import app.analytics2.userProfileMap
import app.analytics2.AnalyticsService
import app.analytics2.Event
import app.analytics2.Screen
import app.analytics2.Trackable
import app.session2.ScreenView
import app.util.Logger
import com.pritelor.core.model.AppInfoProvider
import session.User

open class FirebaseAnalyticsService(
    private val provider: () -> FirebaseAnalyticsWrapper?,
    private val initialConfig: AnalyticsConfig,
    private val appInfoProvider: AppInfoProvider,
    private val analyticsComponent: ScreenView,
) : AnalyticsService {

    companion object {
        private const val LOG_TAG = "FirebaseAnalyticsService"

        /**
         * The user-property limits are flatMap's defaults; logEvent is the only caller that passes
         * the event limits.
         */
        private const val MAX_USER_PROPERTY_NAME_LEN = 24
        private const val MAX_USER_PROPERTY_VALUE_LEN = 36
        private const val MAX_EVENT_NAME_LEN = 40
        private const val MAX_EVENT_PROPERTY_NAME_LEN = 40
        private const val MAX_EVENT_PROPERTY_VALUE_LEN = 100
        /**
         * Caps the parameters per event; once the Bundle holds this many, later entries in the
         * map's iteration order are dropped.
         */
        const val MAX_NR_EVENT_PROPERTIES = 25
    }

    private var service: FirebaseAnalyticsWrapper? = null

    /**
     * Holds "" when there is no user, otherwise "clusterGroup:::userId"; identify reads it right
     * after updateIdentity sets it.
     */
    private var identity: String? = null

    // Events that are never forwarded to Firebase
    private val SUPPRESSED_EVENTS = setOf("favorite_toggle.v1")


    @Synchronized
    fun getService(): FirebaseAnalyticsWrapper? {
        return service
    }

    override fun start() {
        // Assigned before trackAppVersion runs, so that its logEvent calls see a non-null service.
        service = if (initialConfig.isEnabled) provider() else null
        service?.apply {
            setCollectionEnabled(true)
            trackAppVersion()
        }
    }

    override fun identify(user: User?) {
        val service = getService() ?: return

        val config = analyticsComponent.analyticsSettings
        // Anonymous tracking drops the user identity
        val user = if (config.isAnonymous) {
            null
        } else {
            user
        }
        // With anonymous settings the user is null here, so identity becomes "" and the profile
        // and account maps are built from null.
        updateIdentity(user)
        service.setUserId(identity)

        // identity is "" for a null user, so an anonymous or logged-out identify also blanks these
        // four stored properties.
        if (identity.isNullOrEmpty()) {
            service.setUserProperty("rawEbId", "")
            service.setUserProperty("firstName", "")
            service.setUserProperty("lastName", "")
            service.setUserProperty("email", "")
        }

        val identifyProperties = mutableMapOf<String, Any?>()
        identifyProperties.putAll(userProfileMap(user))
        identifyProperties["externalIds"] = providerAccountsMap(user)

        val appInfo = appInfoProvider.buildAppInfo()
        identifyProperties["appInfo"] =
            appInfoProperties(appInfo, config)

        // Uses the user-property limits: a nested appInfo entry "version" becomes
        // "appInfo_version", and every key is cut to 24 characters and every value to 36.
        setUserProperties(service, identifyProperties)
    }

    override fun track(event: Event) {

        val trackProperties = mutableMapOf<String, Any?>()
        // The event's own properties are copied first, so appInfo entries come last in this
        // insertion-ordered map and are the first dropped when the 25-parameter cap is hit.
        trackProperties.putAll(event.properties)

        val appInfo = appInfoProvider.buildAppInfo()

        val config = analyticsComponent.analyticsSettings
        trackProperties["appInfo"] = appInfoProperties(appInfo, config)
        logEvent(event.name, trackProperties)
    }

    override fun screen(screen: Screen) {
        getService()?.apply {
            // Title and name both use the 36-character user-property value limit; a null title is
            // sent as "".
            logScreen(
                (screen.title ?: "").truncate(MAX_USER_PROPERTY_VALUE_LEN),
                screen.name.truncate(MAX_USER_PROPERTY_VALUE_LEN),
            )
        }

        var properties = mutableMapOf<String, Any?>(
            "type" to screen.name,
            "title" to screen.title,
            "path" to screen.path,
            "category" to screen.category,
            "traits" to screen.traits
        )

        // flatMap skips null entries such as a missing path, and the name is sent as "screen_v1"
        // after sanitizing.
        logEvent("screen.v1", properties)

        if ("details" == screen.category) {
            // Runs after the screen.v1 event because trackScreenDetails adds typeAndTitle to this
            // same map.
            trackScreenDetails(screen, properties)
        }
    }

    override fun group(trackable: Trackable?) {
        trackable?.let { trackable ->
            getService()?.apply {
                // The group id is passed without sanitizing or truncation; only the trackable's
                // properties go through flatMap.
                setUserProperty("group_id", trackable.id)
                setUserProperties(this, trackable.properties)
            }
        }
    }

    override fun stop() {
        getService()?.setCollectionEnabled(false)
    }

    override fun reset() {
        // Only clears the stored identity; Firebase's user ID stays unchanged until identify is
        // called again.
        updateIdentity(null)
    }

    private fun updateIdentity(user: User?) {
        val appInfo = appInfoProvider.buildAppInfo()
        // For example, clusterGroup "eu" and user id "42" give "eu:::42".
        identity = if (user != null) appInfo.clusterGroup + ":::" + user.id else ""
    }

    private fun trackScreenDetails(screen: Screen, properties: MutableMap<String, Any?>) {
        // Any path containing "/index" logs "entity details.v1", which sanitizes to
        // "entity_details_v1"; otherwise a name "profile" gives "profile_v1".
        val screenName = if (screen.path.contains("/index")) {
            "entity details"
        } else {
            screen.name
        }

        logEvent(
            "${screenName}.v1",
            properties.apply {
                // Mutates the caller's map: type "article" and title "Home" add "article: Home",
                // and a null title gives "article: null".
                put(
                    "typeAndTitle",
                    "${this["type"]}: ${this["title"]}"
                )
            }
        )
    }

    private fun trackAppVersion() {
        val appInfo = appInfoProvider.buildAppInfo()

        val appVersion = appInfo.versionName
        val appBuild = appInfo.versionCode

        val oldAppVersion = initialConfig.preferences
            .getString("com.pritelor.analytics2.data.firebase.version", null)

        // A value of -1 means no build has been stored yet, which is treated as a fresh install.
        val oldAppBuild = initialConfig.preferences.getInt("com.pritelor.analytics2.data.firebase.build", -1)
        val trackProperties: MutableMap<String, Any?> = mutableMapOf()

        when {
            oldAppBuild == -1 -> {
                trackProperties.apply {
                    put("version", appVersion)
                    put("build", appBuild)
                }

                logEvent("Application Installed", trackProperties)
            }

            // If the stored build equals the current one, no branch matches, so a restart on the
            // same build logs nothing.
            appBuild != oldAppBuild -> {
                trackProperties.apply {
                    put("version", appVersion)
                    put("build", appBuild)
                    put("previous_version", oldAppVersion)
                    put("previous_build", oldAppBuild)
                }

                logEvent("Application Updated", trackProperties)
            }
        }

        // Always stores the current version and build, so the next start compares against them.
        initialConfig.preferences.apply {
            putString("com.pritelor.analytics2.data.firebase.version", appVersion)
            putInt("com.pritelor.analytics2.data.firebase.build", appBuild)
        }
    }

    private fun setUserProperties(service: FirebaseAnalyticsWrapper, properties: Map<String, Any?>) {
        properties.flatMap()
            .forEach { (k, v) ->
                service.setUserProperty(k, v)
            }
    }

    private fun logEvent(name: String, properties: Map<String, Any?>) {
        // The suppression check uses the raw name, so entries must match it before sanitizing,
        // dots included.
        if (name in SUPPRESSED_EVENTS) return
        val service = getService() ?: return
        // sanitizeName reads the first character, so the name must be non-empty.
        val name = name.sanitizeName().truncate(MAX_EVENT_NAME_LEN)

        val eventProperties = Bundle()
        properties.flatMap(MAX_EVENT_PROPERTY_NAME_LEN, MAX_EVENT_PROPERTY_VALUE_LEN)
            .forEach { (k, v) ->
                if (eventProperties.size() < MAX_NR_EVENT_PROPERTIES) {
                    eventProperties.putString(k, v)
                } else {
                    Logger.error(
                        LOG_TAG,
                        "Too many event properties, dropping: $k = $v"
                    )
                }
            }
        service.logEvent(name, eventProperties)
    }

    private fun MutableMap<String, String>.putTruncated(
        key: String?,
        value: Any?,
        maxKeyLength: Int,
        maxValueLen: Int
    ) {
        // Null values and null or empty keys are dropped; when two keys become equal after
        // sanitizing and truncating, the later one overwrites the earlier.
        if (value != null && !key.isNullOrEmpty()) {
            this[key.sanitizeName().truncate(maxKeyLength)] =
                value.toString().truncate(maxValueLen)
        }
    }

    // Flattens nested maps into "parent_child" keys with sanitized, truncated keys and values
    private fun Map<String, Any?>.flatMap(
        maxKeyLength: Int = MAX_USER_PROPERTY_NAME_LEN,
        maxValueLen: Int = MAX_USER_PROPERTY_VALUE_LEN
    ): Map<String, String> {
        val map: MutableMap<String, String> = mutableMapOf()

        this.asSequence().forEach {
            val (name, value) = it
            // Nested maps are flattened recursively, so inner keys are truncated once inside and
            // again after the parent prefix is added; a "traits" map holding "color" yields
            // "traits_color".
            if (value is Map<*, *>) {
                val nestedPrefix = "${name}_"
                (value as Map<String, Any?>).flatMap(maxKeyLength, maxValueLen).asSequence().forEach { (k, v) ->
                    map.putTruncated(
                        key = nestedPrefix + k,
                        value = v,
                        maxKeyLength = maxKeyLength,
                        maxValueLen = maxValueLen
                    )
                }
            } else {
                map.putTruncated(
                    key = name,
                    value = value,
                    maxKeyLength = maxKeyLength,
                    maxValueLen = maxValueLen
                )
            }
        }
        return map
    }

    private fun String.replaceInvalidCharacters(): String {
        // For example, "Application Installed" becomes "Application_Installed" and "screen.v1"
        // becomes "screen_v1".
        return this.replace("[^A-Za-z0-9_]".toRegex(), "_")
    }

    private fun String.sanitizeName(): String {
        val sanitized = this.replaceInvalidCharacters()
        // A name that starts with a digit or underscore gets an "x" prefix, so "1st_visit" becomes
        // "x1st_visit".
        return if (!sanitized[0].isLetter()) {
            "x$sanitized"
        } else sanitized
    }

    private fun String.truncate(maxLen: Int): String {
        // Keeps the first maxLen UTF-16 chars and logs both the full and the cut string whenever
        // truncation happens.
        if (this.length <= maxLen) {
            return this
        }
        val truncated = this.substring(0, maxLen)
        Logger.error(LOG_TAG, "value to long: $this truncated to $truncated")
        return truncated
    }

}
