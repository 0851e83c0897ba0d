/*
 * Shows a boolean form field as a checkbox. The base constructor inflates the layout and calls
 * findViews, bindField later triggers bindViews to copy the hint and stored value, and losing
 * focus writes the checked state back to the field and validates it.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import app.form.fields.FormField;
import resources.LayoutIds;
import resources.ViewIds;

/**
 * Allows boolean fields to be displayed as a checkbox.
 */
public class CheckBoxFieldView extends BaseFieldView<Boolean> {
    /**
     * Has no initializer, so the value that findViews assigns during the super constructor is
     * kept.
     */
    private CheckBox checkBox;

    public CheckBoxFieldView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.eb_view_field_checkbox;
    }

    @Override
    protected FormField.FieldType getType() {
        return FormField.FieldType.bool;
    }

    @Override
    protected void findViews() {
        checkBox = findViewById(ViewIds.checkbox);
    }

    @Override
    protected void bindViews() {
        if (checkBox != null && field != null) {
            checkBox.setText(field.getHintText());
            Boolean val = field.getValue();
            // A null stored value shows as unchecked.
            checkBox.setChecked(val != null && val.booleanValue());
            checkBox.setOnFocusChangeListener(this);
        }
    }

    @Override
    public Boolean getValue() {
        // Never returns null: with no checkbox the value reads as false.
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && checkBox != null) {
            field.setValue(checkBox.isChecked());
            validateField();
        }
    }
}
