package app.contact2

import intent.Intent

/**
 * Actions sent as Intent; Idle carries no data, SubmitContactMe carries nullable form fields.
 */
sealed class ContactMeAction : Intent {
    class Idle : ContactMeAction()
    data class SubmitContactMe(
        val objId: String?,
        val subtype: String?,
        val contactMeReason: String?,
    ) : ContactMeAction()
}
