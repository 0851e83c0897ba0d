/*
 * Unchecked exception whose message names the expected and the found field type.
 */
package app.form.fields;

public class InvalidFieldTypeException extends RuntimeException {


    public InvalidFieldTypeException(FormField.FieldType expected, FormField.FieldType found) {
        super("Invalid CreateAccountFieldType: Expected " + expected + ", Found " + found);
    }
}
