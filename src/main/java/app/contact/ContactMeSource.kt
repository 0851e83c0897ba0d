package app.contact

import io.reactivex.Observable
import app.contactme4.ContactMeResult

/**
 * Source of contact requests; every call returns a stream carrying the outcome or an error.
 */
internal interface ContactMeSource {
    /**
     * This method is used to send a request for contact me.
     *
     * @param objId a variable that represents the object ID.
     * @param name a variable that represents the name.
     * @param email a variable that represents the email.
     * @param eventCode a variable that represents the event code.
     */
    fun contactMe(objId: String, name: String?, email: String?, eventCode: String): Observable<ContactMeResult>
}
