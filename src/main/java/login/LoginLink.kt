package login

/**
 * A link shown on the login screen: its title and its text (LoginTheme.getLinks keeps only links
 * with both).
 */
data class LoginLink(val title: String, val text: String)
