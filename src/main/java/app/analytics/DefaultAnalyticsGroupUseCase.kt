/*
 * Reports user roles as analytics groups. trackGroups fans the list out on the computation
 * scheduler, and trackRole builds one group per role from freshly built app info. In anonymous
 * mode nothing is sent.
 */
package app.analytics

import app.analytics2.Trackable
import app.session2.ScreenView as AnalyticsComponent
import app.util.Logger
import com.pritelor.core.model.AppInfoProvider
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import session.Role

class DefaultAnalyticsGroupUseCase(
        private val analyticsComponent: AnalyticsComponent,
        private val appInfoProvider: AppInfoProvider
) : AnalyticsGroupUseCase {

    /**
     * Each role is handled separately; an error is only logged, and an empty list sends nothing.
     */
    override fun trackGroups(groups: List<Role>) {
        Observable.fromIterable(groups)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(
                        { trackRole(it) },
                        { Logger.debug(TAG, it.message) }
                          )
    }

    fun trackRole(role: Role) {
        val appInfo = appInfoProvider.buildAppInfo()
        val property = appInfo.clusterGroupOrMissing

        // Example: property "P" and role id "42" give the identifier "P:::42".
        val identifier = "$property:::${role.id}"
        val attendeeGroupCode = "${property}:::${appInfo.attendeeGroupCode}"

        // role.id.toInt() throws for non-numeric ids, so such a role is logged and skipped instead
        // of being sent with a text id.
        try {
            val properties = mutableMapOf<String, Any?>(
                    "group_type" to "role",
                    "role_id" to role.id.toInt(),
                    "role_name" to role.name,
                    "attendee_group_code" to attendeeGroupCode)

            val group = GroupEvent(identifier, properties)
            sendEvent(group)
        } catch (e: NumberFormatException) {
            Logger.debug(TAG, "Invalid role id ${role.id}")
        }
    }

    private fun sendEvent(event: Trackable?) {
        val config = analyticsComponent.analyticsSettings
        // When settings are anonymous, groups are dropped rather than anonymized.
        if (!config.isAnonymous) {
            analyticsComponent.toolbarState.trackTrackable(event)
        }
    }

    private class GroupEvent(
            override val id: String,
            override val properties: Map<String, Any?>) : Trackable

    companion object {
        private const val TAG = "DefaultAnalyticsGroupUseCase"
    }
}
