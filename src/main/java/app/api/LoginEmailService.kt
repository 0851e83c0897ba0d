package app.api

import email.login.LoginEmailRequest
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Asks the backend to send a passwordless login email; token is the recaptcha token, if any.
 */
interface LoginEmailService {
    @POST("v1/login/email")
    fun send(@Body request: LoginEmailRequest, @Header("X-Recaptcha-Token") token: String?): Single<Response<Void>>
}
