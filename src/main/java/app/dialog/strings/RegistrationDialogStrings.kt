/*
 * Supplies the text for registration dialogs: drop-swap confirmation, conflict lock alert,
 * unregister confirmation and mandatory-conflict alert. Every property is a custom getter that
 * calls Settings.requireString with a settings key and an R.string id, so nothing is cached and
 * each read asks Settings again, letting a changed setting show on the next access. The class
 * holds no state and only fulfils the RegistrationSemantics contract.
 */
package app.dialog.strings

import app.dialog.R
import app.resources.Settings

class RegistrationDialogStrings : RegistrationSemantics {
    override val dropswapConfirmButton: String get() = Settings.requireString("SEMANTICS_registration_dropswap_confirmation_confirm_button", R.string.dropswap_confirmation_confirm_button)
    override val dropswapCancelButton: String get() = Settings.requireString("SEMANTICS_registration_dropswap_confirmation_cancel_button", R.string.dropswap_confirmation_cancel_button)
    override val dropswapMessage: String get() = Settings.requireString("SEMANTICS_registration_dropswap_confirmation_message", R.string.dropswap_confirmation_message)
    /**
     * Uses a key and resource distinct from dropswapMessage, so the two texts can differ.
     */
    override val multiDropswapMessage: String get() = Settings.requireString("SEMANTICS_registration_multi_dropswap_confirmation_message", R.string.multi_dropswap_confirmation_message)
    override val dropswapTitle: String get() = Settings.requireString("SEMANTICS_registration_dropswap_confirmation_title", R.string.dropswap_confirmation_title)
    /**
     * The lock-alert and mandatory-alert keys begin with "SEMANTIC_local_" rather than
     * "SEMANTICS_", so lookups must use these exact spellings.
     */
    override val lockAlertTitle: String get() = Settings.requireString("SEMANTIC_local_registration_conflict_lock_alert_title", R.string.registration_conflict_lock_alert_title)
    override val lockAlertMessage: String get() = Settings.requireString("SEMANTIC_local_registration_conflict_lock_alert_message", R.string.registration_conflict_lock_alert_message)
    /**
     * Pairs its key with the shared R.string.ok id instead of a registration-specific resource.
     */
    override val lockAlertConfirmButton: String get() = Settings.requireString("SEMANTIC_local_registration_conflict_lock_alert_confirm_button", R.string.ok)
    override val unregisterMessage: String get() = Settings.requireString("SEMANTICS_unregister_confirmation_message", R.string.unregister_confirmation_message)
    override val unregisterConfirmButton: String get() = Settings.requireString("SEMANTICS_unregister_confirmation_confirm_button", R.string.unregister_confirmation_confirm_button)
    override val unregisterCancelButton: String get() = Settings.requireString("SEMANTICS_unregister_confirmation_cancel_button", R.string.unregister_confirmation_cancel_button)
    override val unregisterTitle: String get() = Settings.requireString("SEMANTICS_unregister_confirmation_title", R.string.unregister_confirmation_title)
    override val mandatoryAlertMessage: String get() = Settings.requireString("SEMANTIC_local_registration_conflict_mandatory_alert_message", R.string.registration_conflict_mandatory_alert_message)
}
