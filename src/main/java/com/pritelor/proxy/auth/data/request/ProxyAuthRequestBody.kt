package com.pritelor.proxy.auth.data.request

/**
 * Credentials sent to the proxy's auth call.
 */
data class ProxyAuthRequestBody(
    val username: String,
    val password: String,
)
