package app.contact2

import intent.Intent as Intent2

/**
 * Actions sent as Intent2; Idle carries no data, SubmitContactMe carries nullable form fields.
 */
sealed class ContactMeAction : Intent2 {
    class Idle : ContactMeAction()
    data class SubmitContactMe(
        val objId: String?,
        val subtype: String?,
        val contactMeReason: String?,
    ) : ContactMeAction()
}
