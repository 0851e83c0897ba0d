/*
 * A base for push services that keeps the opt-in flag in the default PreferenceStore; subclasses
 * supply the rest of PushService.
 */
package app.evnono

import app.content.PreferenceStore
import app.permission2.NotificationPermissionHelper
import app.push.PushConfig

abstract class BasePushService(
    open val config: PushConfig,
    private val pushNotificationHelper: NotificationPermissionHelper = NotificationPermissionHelper()
) : PushService {

    /**
     * Re-read on every access, so a permission change shows up until a choice is stored.
     */
    private val isHelperSupported: Boolean
        get() = pushNotificationHelper.isPermissionGranted()

    /**
     * Once the setter has run, the stored flag wins; before that, a granted permission reads as
     * opted in.
     */
    override var isOptedIn: Boolean
        get() = PreferenceStore.getDefault().getBoolean(PREF_IS_OPTED_IN, isHelperSupported)
        set(value) {
            PreferenceStore.getDefault().putBoolean(PREF_IS_OPTED_IN, value)
        }

    companion object {
        internal const val PREF_IS_OPTED_IN = "pref_is_opted_in"
    }
}
