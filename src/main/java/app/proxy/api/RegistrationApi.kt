/*
 * Turns an already completed registration Response from ProxyApi into a parsed body, or null when
 * none can be read; callers make the HTTP call themselves and pass the Response in.
 */
package app.proxy.api

import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import retrofit2.Response

interface RegistrationApi {

    suspend fun getRegistration(call: Response<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse?

    suspend fun updateRegistration(call: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse?

    suspend fun dropSwapRegistration(call: Response<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse?

}
