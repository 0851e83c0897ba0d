/*
 * Sets up Sentry crash reporting and implements CrashReporter on top of it. Construction
 * initialises Sentry, whose configuration adds an integration that plants a Timber tree. Every
 * Timber log at INFO or above then becomes a Sentry breadcrumb. Sentry's own diagnostics are
 * routed back into the app Logger under the "Sentry" tag. recordEvent and setCustomKey write to
 * the current Sentry scope.
 */
package app.logging

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import app.extensions.getPackageInfoCompat
import app.resources.StringIds
import app.util.Logger
import com.pritelor.core.model.DebugSettings
import crashreport.CrashReporter
import io.sentry.Breadcrumb
import io.sentry.IScopes
import io.sentry.ILogger
import io.sentry.Integration
import io.sentry.IScope
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import java.io.Closeable
import timber.log.Timber

class SentryInitializer(
    private val context: Context,
) : CrashReporter {

    init {
        // Sentry stays off in debug mode and in debuggable builds.
        if(!DebugSettings.isDebugMode && !isDebuggable()){
            SentryAndroid.init(
                context, SentryLogger(),
                this::configureSentry
            )
        }
    }

    /**
     * The DSN comes from a string resource. Activity lifecycle breadcrumbs are turned off, and the
     * Timber-based integration supplies breadcrumbs instead.
     */
    private fun configureSentry(options: SentryAndroidOptions) {
        options.dsn = context.getString(StringIds.sentry_dsn)
        options.isAnrEnabled = true
        options.isEnableActivityLifecycleBreadcrumbs = false
        options.addIntegration(BreadcrumbsIntegration())
    }

    /**
     * If the package info cannot be found, the build counts as not debuggable, so Sentry is still
     * initialised.
     */
    private fun isDebuggable(): Boolean {
        val packageInfo = getPackageInfo() ?: return false
        return (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    private fun runWithScope(action: IScope.() -> Unit) {
        Sentry.configureScope { action(it) }
    }

    private fun getPackageInfo(): PackageInfo? {
        return try {
            context.packageManager.getPackageInfoCompat(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Each event becomes a breadcrumb whose message is the key. Values passed to setCustomKey are
     * stored as scope extras in their toString form.
     */
    override fun recordEvent(key: String) {
        runWithScope { addBreadcrumb(Breadcrumb(key)) }
    }

    override fun setCustomKey(key: String, value: Any) {
        runWithScope { setExtra(key, value.toString()) }
    }

    /**
     * Receives Sentry SDK diagnostics and maps each level onto the app Logger. FATAL goes straight
     * to Log.wtf. isEnabled returns true for every level, so all levels are forwarded.
     */
    private class SentryLogger : ILogger {

        /**
         * String.format expands the args before delegating, so a message with placeholders but no
         * args can throw.
         */
        override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
            val formattedMessage = message.format(*args)
            log(level, formattedMessage, throwable)
        }

        override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
            when (level) {
                SentryLevel.DEBUG -> Logger.logDebug(TAG, message, throwable)
                SentryLevel.INFO -> Logger.logInfo(TAG, message, throwable)
                SentryLevel.WARNING -> Logger.logWarning(TAG, message, throwable)
                SentryLevel.ERROR -> Logger.logError(TAG, message, throwable)
                SentryLevel.FATAL -> Log.wtf(TAG, message, throwable)
            }
        }

        override fun log(level: SentryLevel, message: String, vararg args: Any?) {
            log(level, null, message, *args)
        }

        override fun isEnabled(level: SentryLevel?): Boolean = true

        companion object {

            private const val TAG = "Sentry"
        }
    }

    /**
     * register plants one BreadcrumbTree per call and keeps only the latest one, so close uproots
     * just that tree. The default minimum level is INFO.
     */
    private class BreadcrumbsIntegration(
        private val minBreadcrumbLevel: SentryLevel = SentryLevel.INFO,
    ) : Integration, Closeable {

        private var tree: BreadcrumbTree? = null

        override fun register(hub: IScopes, options: SentryOptions) {
            val tree = BreadcrumbTree(hub, minBreadcrumbLevel)
            this.tree = tree
            Timber.plant(tree)
        }

        override fun close() {
            tree?.let { Timber.uproot(it) }
        }
    }

    private class BreadcrumbTree(
        private val hub: IScopes,
        private val minBreadcrumbLevel: SentryLevel,
    ) : Timber.Tree() {

        // Maps android.util.Log priorities to Sentry levels.
        private fun getLevel(priority: Int): SentryLevel = when (priority) {
            2 -> SentryLevel.DEBUG
            3 -> SentryLevel.DEBUG
            4 -> SentryLevel.INFO
            5 -> SentryLevel.WARNING
            6 -> SentryLevel.ERROR
            7 -> SentryLevel.FATAL
            else -> SentryLevel.DEBUG
        }

        /**
         * Compares enum ordinals, which relies on SentryLevel's declaration order from DEBUG to
         * FATAL. With the INFO minimum, priority 4 (INFO) passes, while 2, 3 and any unknown
         * priority map to DEBUG and are skipped.
         */
        override fun isLoggable(tag: String?, priority: Int): Boolean {
            return getLevel(priority).ordinal >= minBreadcrumbLevel.ordinal
        }

        /**
         * Category falls back to "Timber" when there is no tag. The throwable is not added to the
         * breadcrumb.
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            val level = getLevel(priority)
            Breadcrumb()
                .apply {
                    setLevel(level)
                    category = tag ?: "Timber"
                    setMessage(message)
                }
                .let { hub.addBreadcrumb(it) }
        }
    }
}
