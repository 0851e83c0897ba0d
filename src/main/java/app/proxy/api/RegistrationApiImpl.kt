/*
 * Implements RegistrationApi with one pattern repeated for the get, update and drop/swap
 * registration responses, differing only in the target type.
 */
package app.proxy.api

import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.Retrofit

// Returns the response body, or else tries to parse the error body as the same type (null if that fails).
class RegistrationApiImpl(private val retrofit: Retrofit) : RegistrationApi {

    override suspend fun getRegistration(call: Response<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse? {
        // body() is null for a non-2xx status, so a 409 whose error JSON matches
        // ProxyRegistrationGetResponse still yields an object, and callers cannot tell success
        // from failure by the result alone. Reading the error body is blocking I/O, hence
        // Dispatchers.IO.
        return call.body() ?: withContext(Dispatchers.IO) {
            try {
                // With an empty annotation array, Retrofit picks the first registered converter
                // that accepts the type, which is Moshi for a Retrofit built by createRetrofit; a
                // null errorBody gives null.
                call.errorBody()?.let { responseBody -> retrofit.responseBodyConverter<ProxyRegistrationGetResponse>(ProxyRegistrationGetResponse::class.java, arrayOfNulls(0))?.convert(responseBody) }
            } catch (ignored: Throwable) {
                // Malformed or differently shaped error JSON ends up here and gives null.
                null
            }
        }
    }

    override suspend fun updateRegistration(call: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse? {
        return call.body() ?: withContext(Dispatchers.IO) {
            try {
                call.errorBody()?.let { responseBody -> retrofit.responseBodyConverter<ProxyRegistrationResponse>(ProxyRegistrationResponse::class.java, arrayOfNulls(0))?.convert(responseBody) }
            } catch (ignored: Throwable) {
                null
            }
        }
    }

    override suspend fun dropSwapRegistration(call: Response<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse? {
        return call.body() ?: withContext(Dispatchers.IO) {
            try {
                call.errorBody()?.let { responseBody -> retrofit.responseBodyConverter<ProxyRegistrationDropSwapResponse>(ProxyRegistrationDropSwapResponse::class.java, arrayOfNulls(0))?.convert(responseBody) }
            } catch (ignored: Throwable) {
                null
            }
        }
    }

}
