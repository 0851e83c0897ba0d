/*
 * Outcome of a validation: valid, still pending, or invalid with a reason.
 */
package validation

sealed class ValidationResult {
    object Valid:ValidationResult()
    object Pending:ValidationResult()
    data class Invalid(val reason: String):ValidationResult()
}
