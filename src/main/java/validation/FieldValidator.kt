/*
 * Callers call isValid first and then read getErrorMessage for the failure text.
 */
package validation

import app.form.fields.FormField

/**
 * Checks the value of a form field; errorMessage tells the user what is wrong when it is not valid.
 */
interface FieldValidator<T> {
    /** The type of field it checks (a field view binds only a validator of its own type). */
    fun getType(): FormField.FieldType

    /**
     * Returns true when the field's current value passes this check.
     */
    fun isValid(field: FormField<T>): Boolean

    fun getErrorMessage(): String
}
