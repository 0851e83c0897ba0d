/*
 * Pairs an optional title with an optional link, both null by default.
 */
package zalvanor.model

data class ActivityActionDTO(val title: String? = null, val link: String? = null)
