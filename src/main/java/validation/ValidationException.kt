package validation

/** Thrown when a received token fails a check (app/okta/CustomOktaAttendeeApi: the ID token's nonce). */
class ValidationException(message: String) : Exception(message)
