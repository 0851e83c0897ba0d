/*
 * Handles link actions that have a non-blank url and are marked as opening. The url is opened as a
 * sponsorship link, an analytics event is tracked, and the callback then receives the action.
 */
package app.actions

import android.app.Activity
import app.action.ActionHandler
import app.analytics.EventTracker
import linkaction.LinkAction
import linkaction2.LinkActionModel
import app.schedule.map
import app.sponsorship2.SponsorshipLinkOpener

open class AnalyticsActionHandler(private val analyticsTrackUseCase: EventTracker) : ActionHandler<LinkActionModel> {
    override fun canHandle(action: LinkActionModel) = !action.url.isNullOrBlank() && action.isOpening
    override fun handle(activity: Activity, action: LinkActionModel, callback: (LinkActionModel) -> Unit) {
        action.url?.let {
            SponsorshipLinkOpener.openSponsorshipLink(it, activity)
            trackAction(action)
        }

        // The callback runs even when url is null, so the caller hears back after every handle
        // call.
        callback(action)
    }

    protected open fun trackAction(action: LinkActionModel) {
        // No event is sent when the model maps to null.
        val dataObject = action.model.map() ?: return
        analyticsTrackUseCase.trackEvent(LinkAction(dataObject, action))
    }
}
