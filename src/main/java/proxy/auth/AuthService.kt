package proxy.auth

/**
 * Interface for authentication services in the proxy layer.
 * Implementations should handle the actual authentication logic and return
 * a standardized response format.
 */
interface AuthService {

    /**
     * Represents the response from a login attempt.
     *
     * @property success Whether the login attempt was successful
     * @property userId The identifier for the authenticated user
     * @property userToken The authentication token for the session
     */
    data class LoginResponse(
        val success: Boolean,
        val userId: String,
        val userToken: String
    )

    /**
     * Attempts to authenticate a user with the provided credentials.
     *
     * @param username The username or identifier for the user
     * @param password The password or credential for the user
     * @return A [LoginResponse] containing the authentication result
     */
    suspend fun login(username: String, password: String): LoginResponse
}
