package validation

import app.form.fields.FormField

/**
 * Checks the value of a form field; errorMessage tells the user what is wrong when it is not valid.
 */
interface FieldValidator<T> {
    fun isValid(field: FormField<T>): Boolean

    fun getErrorMessage(): String
}
