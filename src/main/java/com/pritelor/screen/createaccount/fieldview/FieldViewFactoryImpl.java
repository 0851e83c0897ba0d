package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;

import app.form.fields.FormField;

/**
 * Implementation of the interface for creating views for fields.
 */
public class FieldViewFactoryImpl implements FieldViewFactory {

    private final Context context;

    public FieldViewFactoryImpl(Context context) {
        this.context = context;
    }

    /**
     * Creates a view to display the data of the given type.
     *
     * @param type The data type that needs to be displayed.
     * @return a base field view that can be added to a view hierarchy.
     */
    @Override
    public BaseFieldView<?> createFieldView(FormField.FieldType type) {
        BaseFieldView<?> result = null;
        // An unmatched type leaves the result null, so callers must handle null.
        switch (type) {
            case bool:
                result = new CheckBoxFieldView(context);
                break;
            case email:
                result = new EmailFieldView(context);
                break;
            case number:
                result = new IntegerFieldView(context);
                break;
            case password:
                result = new PasswordFieldView(context);
                break;
            // As the last case, text needs no break.
            case text:
                result = new TextFieldView(context);
        }
        return result;
    }
}
