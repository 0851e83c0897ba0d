/*
 * Captures an integer in an EditText bound to a numeric form field. Text changes and focus loss
 * parse the text with Integer.valueOf. Parse failures display an invalid-number error, and
 * validateField then stores the result of getValue and applies the validator.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import app.form.fields.FormField;
import resources.LayoutIds;
import resources.ViewIds;
import app.config2.AccessibilityStrings;

/**
 * This view allows capturing of integers.
 */
public class IntegerFieldView extends BaseFieldView<Integer> implements TextWatcher {

    /**
     * Has no initializer, so the value set by findViews during the super constructor survives.
     */
    private EditText editText;

    public IntegerFieldView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.eb_view_field_integer;
    }

    @Override
    protected FormField.FieldType getType() {
        return FormField.FieldType.number;
    }

    @Override
    protected void findViews() {
        editText = findViewById(ViewIds.edittext);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editText != null && field != null) {
            // getValue parses the text, so "12a" or an empty box stores null and also shows the
            // invalid-number error.
            field.setValue(getValue());
        }
    }

    @Override
    public void bindViews() {
        if (editText != null && field != null) {
            setHint(field.getHintText());
            setCounterEnabled(field.getMinLength() > 0);
            Integer val = field.getValue();
            if (val != null) {
                // A null stored value leaves the box empty. Otherwise the number is formatted with
                // the default locale.
                editText.setText(String.format(Locale.getDefault(), "%d", val));
            }
            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);
        }
    }

    @Override
    public Integer getValue() {
        Integer result = null;
        if (editText != null) {
            try {
                // Integer.valueOf rejects empty text, decimals and values beyond int range such as
                // "2147483648", throwing NumberFormatException.
                result = Integer.valueOf(editText.getText().toString());
            } catch (NumberFormatException e) {
                // Setting the error here is a side effect of every read, including those from
                // afterTextChanged and validateField.
                setError(AccessibilityStrings.createAccountNumberInvalidMessage());
            }
        }
        return result;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && editText != null) {
            try {
                // On a parse failure the field keeps its old value for now, but validateField
                // below calls getValue again and stores null. For example, with "abc" the field
                // ends up null and the validator decides the final error.
                Integer val = Integer.valueOf(editText.getText().toString());
                field.setValue(val);
            } catch (NumberFormatException e) {
                setError(AccessibilityStrings.createAccountNumberInvalidMessage());
            }
            validateField();
        }
    }

}
