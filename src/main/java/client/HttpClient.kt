/*
 * Holds a base URL, id parameters and client id, with a fluent builder that sets them in any
 * order.
 */
package client

/** The identity provider that issued the tokens: its base URL, id parameters and client id. */
class HttpClient(val baseUrl: String, val idParams: Map<String, String>, val clientId: String)

class HttpClientBuilder {
    /**
     * Unset fields keep these defaults, so build() never fails, and empty values pass through
     * unchecked.
     */
    private var baseUrl = ""
    private var idParams: Map<String, String> = emptyMap()
    private var clientId = ""

    fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
    fun idParams(idParams: Map<String, String>) = apply { this.idParams = idParams }
    fun clientId(clientId: String) = apply { this.clientId = clientId }
    fun build() = HttpClient(baseUrl, idParams, clientId)
}
