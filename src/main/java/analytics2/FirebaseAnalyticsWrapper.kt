/*
 * Forwards each call unchanged to the FirebaseAnalytics instance obtained once for the given
 * context. logScreen packs the screen name and class into a standard SCREEN_VIEW event. Every
 * method is open, so a subclass can replace any Firebase call.
 */
package analytics2

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

open class FirebaseAnalyticsWrapper(private val context: Context) {

    /**
     * Fetched at construction, so creating the wrapper needs a usable Context.
     */
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    open fun logScreen(screenName: String?, screenClass: String?) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        }
        analytics.logEvent( FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    open fun logEvent(eventName: String, bundle: Bundle?) {
        analytics.logEvent(eventName, bundle)
    }

    open fun setCollectionEnabled(enabled: Boolean){
        analytics.setAnalyticsCollectionEnabled(enabled)
    }

    open fun setUserId(id: String?) {
        analytics.setUserId(id);
    }

    open fun setUserProperty(key: String, value: String?) {
        analytics.setUserProperty(key, value);
    }
}
