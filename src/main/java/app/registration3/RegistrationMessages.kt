/*
 * Supplies registration texts and flags through default interface methods, which an implementer
 * may override. Each text is read with Settings.requireString under a SEMANTICS_ key, paired with
 * a string resource id. Each flag is read with getBoolean under a CONFIG_ key with a fixed
 * default. The error mapping is read from a JSON object in Settings instead.
 */
package app.registration3

import app.resources.Settings
import semantics.R

interface RegistrationMessages {

    fun dropSwapSuccessMessage(): String {
        return Settings.requireString("SEMANTICS_registration_drop_swap_success_message", R.string.registration_drop_swap_success_message)
    }

    fun addSuccessMessage(): String {
        return Settings.requireString("SEMANTICS_registration_add_success_message", R.string.registration_add_success_message)
    }

    fun addWaitlistMessage(): String {
        return Settings.requireString("SEMANTICS_registration_add_waitlist_message", R.string.registration_add_waitlist_message)
    }

    fun addWaitlistedMessage(): String {
        return Settings.requireString("SEMANTICS_registration_add_waitlisted_message", R.string.registration_add_waitlisted_message)
    }

    // Keeps only entries whose message is not empty.
    fun errorMessageMapping(): Map<String, String> {
        // A new map is built on every call, so changes a caller makes to it do not affect Settings
        // or later calls.
        return Settings.getJsonObject("SEMANTICS_registration_error_message_mapping").let { mapping ->
            mutableMapOf<String, String>().apply {
                // Null keys are skipped, and optString with an empty default drops missing values.
                // For example, {"E1":"Full","E2":""} gives a map holding only E1.
                mapping.keys().forEach { key ->
                    key?.also {
                        mapping.optString(key, "").takeIf(String::isNotEmpty)?.also { value ->
                            put(key, value)
                        }
                    }
                }
            }
        }
    }

    fun failureMessage(): String {
        return Settings.requireString("SEMANTICS_registration_failure_message", R.string.registration_failure_message)
    }

    fun conflictLockEnabled(): Boolean {
        // Off unless the setting is present and true.
        return Settings.getBoolean("CONFIG_local_registration_conflict_lock", false)
    }

    fun mandatoryMessage(): String {
        return Settings.requireString("SEMANTICS_registration_mandatory_message", R.string.registration_mandatory_message)
    }

    fun loadingMessage(): String {
        return Settings.requireString("SEMANTICS_registration_loading", R.string.registration_loading)
    }

    fun mandatoryLabel(): String {
        return Settings.requireString("SEMANTICS_registration_mandatory", R.string.registration_mandatory)
    }

    fun registerLabel(): String {
        return Settings.requireString("SEMANTICS_registration_register", R.string.registration_register)
    }

    fun unregisterLabel(): String {
        return Settings.requireString("SEMANTICS_registration_unregister", R.string.registration_unregister)
    }

    fun waitListAvailableMessage(): String {
        return Settings.requireString("SEMANTICS_registration_wait_list_available", R.string.registration_wait_list_available)
    }

    fun waitListedMessage(): String {
        return Settings.requireString("SEMANTICS_registration_wait_listed", R.string.registration_wait_listed)
    }

    fun removeSuccessMessage(): String {
        return Settings.requireString("SEMANTICS_registration_remove_success_message", R.string.registration_remove_success_message)
    }

    fun unregisterConfirmationEnabled(): Boolean {
        // Unlike the conflict lock, this defaults to true, so it stays on unless the setting turns
        // it off.
        return Settings.getBoolean("CONFIG_enable_unregister_confirmation", true)
    }
}
