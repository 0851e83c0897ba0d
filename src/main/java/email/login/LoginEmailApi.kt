/*
 * Asynchronous contract for requesting a login email, with an optional token.
 */
package email.login

import app.auth.SendEmailResult
import io.reactivex.Single

interface LoginEmailApi {

    fun sendLoginEmail(eventCode: String, email: String, token: String?): Single<SendEmailResult>

}
