/*
 * Sends login email requests through Retrofit and reduces every outcome to a SendEmailResult.
 * sendLoginEmail wraps the event code and address in a request body, calls the service with the
 * optional token and maps the HTTP response. Any error in the stream is replaced by a failed
 * result, so callers see an outcome rather than an error signal.
 */
package email.login

import app.api.LoginEmailService
import app.auth.SendEmailResult
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class LoginEmailClient(
        okHttpClient: OkHttpClient,
        baseUrl: String) : LoginEmailApi {

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    override fun sendLoginEmail(eventCode: String, email: String, token: String?): Single<SendEmailResult> {
        val request = LoginEmailRequest(
                event = eventCode,
                email = email)

        return retrofit.create(LoginEmailService::class.java).send(request, token)
                .map { mapResponse(it) }
                .onErrorReturn { mapError(it) }
    }

    private fun mapResponse(response: Response<*>): SendEmailResult {
        return SendEmailResult(
                success = response.isSuccessful,
                requestThrottled = response.code() == 429)
    }

    private fun mapError(error: Throwable): SendEmailResult {
        return SendEmailResult(success = false)
    }
}
