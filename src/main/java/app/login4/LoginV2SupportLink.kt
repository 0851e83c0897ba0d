/*
 * Support link text and address, each nullable but defaulting to empty.
 */
package app.login4

data class LoginV2SupportLink(val url: String? = "", val label: String? = "")
