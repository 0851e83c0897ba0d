package credentials

/**
 * A password as typed twice: the password and its confirmation.
 */
data class Option(val password: String, val confirmation: String)
