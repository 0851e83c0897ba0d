/*
 * Carries the version, event code and SSO credentials for ProxyApi calls.
 */
package app.proxy.api

data class ProxyApiConfigInfo(val version: String, val eventCode: String, val ssoId: String, val ssoToken: String)
