package app.setup

import app.resources.Settings
import app.resources.StringIds

/**
 * Texts of the in-event app upgrade dialog: title, message and button labels.
 *
 * Each text is read from the semantics strings of [Settings], with a bundled default.
 *
 * @see [Settings] for string resource access.
 */
class UpgradeMessages {

    /**
     * The bundled StringIds value is used when no semantics string is set.
     */
    fun getDismissText(): String {
        return Settings.getStringRes(
            "SEMANTICS_in_event_app_upgrade_dimiss",
            StringIds.upgradeDismiss
        )
    }

    fun getMessageText(): String {
        return Settings.getStringRes(
            "SEMANTICS_in_event_app_upgrade_message",
            StringIds.upgradeMessage
        )
    }

    fun getOpenStoreText(): String {
        return Settings.getStringRes(
            "SEMANTICS_in_event_app_upgrade_open_store",
            StringIds.upgradeOpenStore
        )
    }

    fun getTitleText(): String {
        return Settings.getStringRes(
            "SEMANTICS_in_event_app_upgrade_title",
            StringIds.upgradeTitle
        )
    }
}
