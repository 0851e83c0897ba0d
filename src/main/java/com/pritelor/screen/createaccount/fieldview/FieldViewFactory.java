package com.pritelor.screen.createaccount.fieldview;

import app.form.fields.FormField;

/**
 * Provides an instance of a view that can be used to display and retrieve data from a given field.
 */
public interface FieldViewFactory {
    /**
     * Creates a view to display the data of the given type.
     * @param type The data type that needs to be displayed.
     * @return a base field view that can be added to a view hierarchy.
     */
    BaseFieldView<?> createFieldView(FormField.FieldType type);
}
