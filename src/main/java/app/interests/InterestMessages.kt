/*
 * Builds user-facing messages for interest actions from string resources.
 */
package app.interests

import app.resources.requireString
import interests.resources.R

interface InterestMessages {
    /**
     * Each lookup passes a key and a fallback resource id to requireString, and the result is used
     * as a String.format pattern, so it needs a placeholder for type.
     */
    fun messageInterestRemove(type: String): String =
        String.format(
            requireString("SEMANTICS_interest_remove", R.string.interest_remove),
            type
        )

    fun messageInterestLocked(type: String): String =
        String.format(
            requireString("SEMANTICS_interest_locked", R.string.interest_locked),
            type
        )

    val messageInterestLoading: String
        get() = requireString("SEMANTICS_interest_loading", R.string.interest_loading)

    fun messageInterestSave(type: String): String =
        String.format(
            requireString("SEMANTICS_interest_save", R.string.interest_save),
            type
        )
}
