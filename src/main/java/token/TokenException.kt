package token

/** A token that is missing or does not match the login request. */
class TokenException(message: String) : Exception(message)
