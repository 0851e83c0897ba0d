/*
 * Sealed, so a when over Valid and Invalid needs no else branch. Valid is a singleton object.
 */
package auth

/**
 * Result of checking one login input; reason is the message shown under the field.
 */
sealed class ValidationOutcome {
    object Valid : ValidationOutcome()

    data class Invalid(val reason: String) : ValidationOutcome()
}
