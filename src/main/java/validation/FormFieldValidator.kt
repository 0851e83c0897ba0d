/*
 * isValid runs findError, whose when-branches are tried in order, so only the first failing rule
 * is reported. The message of that rule is stored for getErrorMessage.
 */
package validation

import android.util.Patterns
import app.config2.AccessibilityStrings
import app.form.fields.FormField
import credentials.Option

/**
 * The create-account form's check of a field of its type: a required field must be filled, a text
 * must reach the field's minimum length, an email must look like one, a password must match its
 * confirmation, and a field with a confirm key must equal the field of that key ([confirmed]).
 */
class FormFieldValidator<T>(
    private val type: FormField.FieldType,
    private val confirmed: FormField<*>? = null
) : FieldValidator<T> {

    /**
     * A passing check returns before this assignment, so the message of an earlier failure stays
     * in place.
     */
    private var errorMessage = ""

    override fun getType(): FormField.FieldType = type

    override fun getErrorMessage(): String = errorMessage

    override fun isValid(field: FormField<T>): Boolean {
        errorMessage = findError(field) ?: return true
        return false
    }

    private fun findError(field: FormField<T>): String? {
        val value = field.value
        // For an Option, its password is what gets checked; any other value uses its string form,
        // with null as empty.
        val text = if (value is Option) value.password else value?.toString().orEmpty()
        return when {
            // A required Boolean field fails when false, even though its text "false" is not
            // empty.
            field.isRequired && (text.isEmpty() || value == false) -> field.emptyErrorText
            // Length applies only to non-empty text: with minLength 8, an empty optional field
            // passes, while one of 5 characters fails here.
            text.isNotEmpty() && text.length < field.minLength -> when (type) {
                FormField.FieldType.email -> AccessibilityStrings.createAccountEmailShortMessage(field.minLength)
                FormField.FieldType.number -> AccessibilityStrings.createAccountNumberShortMessage(field.minLength)
                FormField.FieldType.password -> AccessibilityStrings.createAccountPasswordShortMessage(field.minLength)
                else -> AccessibilityStrings.createAccountTextShortMessage(field.minLength)
            }
            // The format is checked only for non-empty email text, after its length has passed.
            type == FormField.FieldType.email && text.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(text).matches() ->
                AccessibilityStrings.createAccountEmailInvalidFormatMessage()
            value is Option && value.password != value.confirmation -> AccessibilityStrings.createAccountPasswordsMismatchMessage()
            // Compared with equals, so any difference fails, null against a value included.
            confirmed != null && confirmed.value != value ->
                AccessibilityStrings.createAccountConfirmFieldsMismatchMessage(field.hintText, confirmed.hintText)
            else -> null
        }
    }
}
