/*
 * Creates a Segment Analytics client from a write key, or null when no key is set. Callers get a
 * builder from create, store the key with setWriteKey (null becomes empty), then call buildClient,
 * which reads the stored key.
 */
package app.analytics3

import android.content.Context
import com.segment.analytics.internal.Utils
import app.sync.AppExecutors
import com.segment.analytics.Analytics
import com.segment.analytics.BooleanPreference

/**
 * Builds the Segment client for the configured write key.
 */
open class AnalyticsClientBuilder private constructor(private val context: Context) {
    private var writeKey = ""

    open fun setWriteKey(writeKey: String?): AnalyticsClientBuilder = apply { this.writeKey = writeKey ?: "" }

    open fun buildClient(): Analytics? {
        var result: Analytics? = null
        // An empty key, including one that was passed as null, skips building and returns null.
        if (writeKey.isNotEmpty()) {
            // Before building, stores true under tracked_attribution in the Segment preferences
            // scoped to this write key.
            BooleanPreference(Utils.getSegmentSharedPreferences(context, writeKey),
                "tracked_attribution", false).set(true)
            val clientBuilder = Analytics.Builder(context, writeKey)
                .tag(writeKey)
                .networkExecutor(
                    AppExecutors.getNetwork().executorService
                )
            result = clientBuilder.build()
        }
        return result
    }

    companion object ClientBuilderFactory {
        fun create(context: Context): AnalyticsClientBuilder = AnalyticsClientBuilder(context)
    }
}
