/*
 * Implements the remote registration source against the proxy API: fetching the user's
 * registrations, registering or cancelling one, and swapping sets of them in one drop-swap call.
 * Each call takes config info and an API service from the shared provider, checks authentication,
 * sends version, event code and SSO credentials, and converts answers through RegistrationMapper.
 * Anything thrown by the call becomes an ApiException with the cause nested. A response succeeds
 * only if the HTTP status succeeded and the body has no error code. Otherwise the provider's error
 * mapper parses the response, and an ApiException carrying the HTTP and server codes is thrown.
 */
package registration

import app.network.ProxyHttpErrorException
import app.proxy.api.ProxyApiServiceProvider
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import app.config.AppConfig
import registration2.ApiException
import registration2.ConflictingRegistrations
import registration2.Registration
import registration2.RegistrationFailure
import registration2.RegistrationStatus
import registration2.RemoteRegistrationSource.RegistrationFlag

/**
 * Each dependency defaults to a new instance when the caller supplies none.
 */
open class RegistrationRepository(
    private val proxyConfig: AppConfig = AppConfig(),
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),
    private val transformer: RegistrationMapper = RegistrationMapper()
) : registration2.RemoteRegistrationSource {

    override suspend fun fetchRegistrations(): List<Registration> {
        // The refresh is attempted before the authentication check, and an unauthenticated user
        // gets RegistrationFailure before any registrations request is sent.
        proxyApiServiceProvider.refreshIfNeeded()

        if (!proxyApiServiceProvider.isAuthenticated()) {
            throw RegistrationFailure(message = "User is not logged in")
        }

        val configInfo = proxyApiServiceProvider.getConfigInfo()
        val apiService = proxyApiServiceProvider.getProxyApi()

        // Any throwable from the call, not only I/O failures, is rethrown as ApiException with the
        // original kept as the nested cause.
        val response = try {
            apiService.getRegistration(
                configInfo.version, configInfo.eventCode, configInfo.ssoId, configInfo.ssoToken
            )
        } catch (exception: Throwable) {
            throw ApiException(
                errorMessage = "Exception when calling remote registrations",
                nestedException = exception
            )
        }

        // A successful HTTP status alone is not enough, because a body error code sends control to
        // the error path below. A success whose body lacks the registrations list is also treated
        // as an error, not as an empty result.
        if (response.isSuccessful && response.body()?.errorCode == null) {
            response.body()?.data?.registrations?.map { transformer.toRegistration(it) }?.let { return it }
                ?: throw ApiException(errorMessage = "No data in registration response body")
        }

        val apiErrorResponseMapper = proxyApiServiceProvider.getRegistrationApi()
        val errorResponse = apiErrorResponseMapper.getRegistration(response)
        val errorCode = errorResponse?.errorCode?.toString()

        // The message prefers the configured text for the server error code when it is non-empty,
        // then the server's msg, then the HTTP status message. For example, if the configured text
        // for the code is empty and the body has a msg, that msg is used.
        throw ApiException(
            code = response.code(),
            errorCode = errorCode,
            error = null,
            errorMessage = proxyConfig.errorMessages()?.optString(errorResponse?.errorCode.toString())
                ?.takeIf { it.isNotEmpty() } ?: errorResponse?.msg ?: response.message(),
            nestedException = null
        )
    }

    override suspend fun resolveConflicts(registrations: ConflictingRegistrations): List<Registration> {
        // Unlike fetchRegistrations and register, this method attempts no session refresh before
        // reading config and checking authentication.
        val configInfo = proxyApiServiceProvider.getConfigInfo()
        val add = registrations.add
        val remove = registrations.remove

        if (!proxyApiServiceProvider.isAuthenticated()) {
            // add must be non-empty, because its first element is attached to every failure in
            // this method and first() throws NoSuchElementException on an empty list.
            throw RegistrationFailure(add.first(), "User is not logged in")
        }

        val apiService = proxyApiServiceProvider.getProxyApi()
        val data = transformer.toDropSwapData(add, remove)
        val body = ProxyRegistrationDropSwapRequest(data = data)

        val response = try {
            apiService.dropSwapRegistration(
                configInfo.version,
                configInfo.eventCode,
                configInfo.ssoId,
                configInfo.ssoToken,
                body = body
            )
        } catch (e: Throwable) {
            throw ApiException(
                error = add.first(),
                errorMessage = "Exception when calling remote registrations",
                nestedException = e
            )
        }

        if (response.isSuccessful && response.body()?.errorCode == null) {
            response.body()?.data?.let { dropSwapData ->
                val updatedRegistrations = dropSwapData.added + dropSwapData.removed
                return updatedRegistrations.map { transformer.toRegistration(it) }
            } ?: throw ApiException(
                error = add.first(),
                errorMessage = "No data in registration response body"
            )
        }

        val apiErrorResponseMapper = proxyApiServiceProvider.getRegistrationApi()
        val errorResponse = apiErrorResponseMapper.dropSwapRegistration(response)
        val errorCode = errorResponse?.errorCode?.toString()

        throw ApiException(
            code = response.code(),
            errorCode = errorCode,
            error = add.first(),
            errorMessage = proxyConfig.errorMessages()?.optString(errorResponse?.errorCode.toString())
                ?.takeIf { it.isNotEmpty() } ?: errorResponse?.msg ?: response.message(),
            nestedException = null
        )
    }

    override suspend fun register(registration: Registration): Registration {
        proxyApiServiceProvider.refreshIfNeeded()

        val configInfo = proxyApiServiceProvider.getConfigInfo()

        if (!proxyApiServiceProvider.isAuthenticated()) {
            throw RegistrationFailure(registration, "User is not logged in")
        }

        val apiService = proxyApiServiceProvider.getProxyApi()
        val data = transformer.toRequestData(registration)
        val body = ProxyRegistrationRequest(data = data)
        // Only Registered sends the register action; WaitListed, NotRegistered and a null status
        // all send cancel.
        val cancelOrRegister = when (registration.status) {
            RegistrationStatus.Registered -> "register"
            else -> "cancel"
        }

        val response = try {
            apiService.updateRegistration(
                configInfo.version,
                configInfo.eventCode,
                cancelOrRegister,
                configInfo.ssoId,
                configInfo.ssoToken,
                body = body
            )
        } catch (exception: Throwable) {
            // ProxyHttpErrorException already carries an HTTP response and an error code. It is
            // therefore reported with those and with the exception's fallback message, rather than
            // being wrapped as a nested cause.
            when (exception) {
                is ProxyHttpErrorException -> {
                    throw ApiException(
                        code = exception.response.code,
                        errorCode = exception.errorCode,
                        error = registration,
                        errorMessage = proxyConfig.errorMessages()?.optString(exception.errorCode)
                            ?.takeIf { it.isNotEmpty() } ?: exception.fallbackErrorMessage,
                        nestedException = null
                    )
                }

                else -> {
                    throw ApiException(
                        error = registration,
                        errorMessage = "Exception when calling remote registrations",
                        nestedException = exception
                    )
                }
            }
        }

        if (response.isSuccessful && response.body()?.errorCode == null) {
            // The single registration in the body is mapped and returned; a successful body
            // without one is raised as an error.
            response.body()?.registration?.let { return transformer.toRegistration(it) }
                ?: throw ApiException(
                    error = registration,
                    errorMessage = "No data in registration response body"
                )
        }

        val apiErrorResponseMapper = proxyApiServiceProvider.getRegistrationApi()
        val errorResponse = apiErrorResponseMapper.updateRegistration(response)
        val errorCode = errorResponse?.errorCode?.toString()

        throw ApiException(
            code = response.code(),
            errorCode = errorCode,
            error = registration,
            errorMessage = proxyConfig.errorMessages()?.optString(errorResponse?.errorCode.toString())
                ?.takeIf { it.isNotEmpty() } ?: errorResponse?.msg ?: response.message(),
            nestedException = null
        )
    }

    /**
     * ActiveOnly, Authenticated and WaitListing are always reported; ConflictResolution is added
     * only when drop-swap is enabled in the proxy config.
     */
    override fun getFlags(): Set<RegistrationFlag> {
        return if (proxyConfig.dropswapEnabled()) setOf(
            RegistrationFlag.ActiveOnly,
            RegistrationFlag.Authenticated,
            RegistrationFlag.WaitListing,
            RegistrationFlag.ConflictResolution
        )
        else setOf(RegistrationFlag.ActiveOnly, RegistrationFlag.Authenticated, RegistrationFlag.WaitListing)
    }
}
