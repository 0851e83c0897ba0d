/*
 * Unchecked error thrown by getConfigInfo when no event code exists.
 */
package app.proxy.api

class ProxyApiException(message: String) : RuntimeException(message)
