/*
 * Opens a sponsorship link through the app router. The router calls back with a context whose data
 * holds app and event codes. The link is then either routed inside the app through ActionRouter,
 * or handed to another app with an ACTION_VIEW intent.
 */
package app.sponsorship2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import analytics.Nav
import app.extensions.get
import app.routing.RouterComponent
import app.util.ActionRouter
import com.pritelor.core.model.ProductCore as Product
import java.lang.ref.WeakReference

object SponsorshipLinkOpener {
    fun openSponsorshipLink(link: String, activity: Activity) {
        // The activity goes in as a WeakReference under "currentActivity". If the router is null,
        // nothing happens and the callback never runs.
        Product.getInstance()[RouterComponent::class].router?.routeUrl(
            link,
            mapOf("currentActivity" to WeakReference(activity)),
        ) { context ->
            val appCode = context.data["appCode"]
            val eventCode = context.data["eventCode"]

            // internal links without codes, or for this app and the current event, are routed in-app
            if (context.url.scheme.let { it == null || it == Nav.getScheme() } &&
                (appCode == null && eventCode == null ||
                    appCode == Nav.getScheme() && eventCode == context.data["currentEvent"])
            ) {
                // The in-app route is built from the router's "rawPath" value, not from the
                // original link string.
                val nav = Nav(Uri.parse(context.data["rawPath"].toString()))
                ActionRouter.routeDefault(nav)
            } else if (appCode != Nav.getScheme()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

                // A null result means no installed activity can handle the intent, so
                // startActivity is skipped rather than failing.
                val resolveInfo = intent.resolveActivity(activity.packageManager)
                if (resolveInfo != null) {
                    activity.startActivity(intent)
                }
            }
        }
    }
}
