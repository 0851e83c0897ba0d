/*
 * Auth session for an outside provider; getType reports the provider name given at construction.
 */
package session

class ProviderAccount(private val mAccountProvider:String, userId:String, token:String?, refreshToken:String?, expiresAt:Long) : AuthSession() {

    init {
        this.userId = userId
        this.token = token
        this.refreshToken = refreshToken
        this.expiresAt = expiresAt
    }

    override fun getType(): String = mAccountProvider
}
