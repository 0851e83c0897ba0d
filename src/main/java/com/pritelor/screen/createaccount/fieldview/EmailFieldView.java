/*
 * Captures an email address in an EditText bound to a string form field. Each text change writes
 * the raw text to the field. Losing focus writes it again and runs validation, and validateField
 * then replaces the stored value with the trimmed text from getValue.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.form.fields.FormField;
import resources.LayoutIds;
import resources.ViewIds;

/**
 * This view allows capturing of email addresses.
 */
public class EmailFieldView extends BaseFieldView<String> implements TextWatcher {

    /**
     * Has no initializer, so the value assigned by findViews during the super constructor
     * survives.
     */
    private EditText editText;

    public EmailFieldView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.eb_view_field_email;
    }

    @Override
    protected FormField.FieldType getType() {
        return FormField.FieldType.email;
    }

    @Override
    protected void findViews() {
        editText = findViewById(ViewIds.edittext_email);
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
            field.setValue(editText.getText().toString());
        }
    }

    @Override
    public void bindViews() {
        if (editText != null && field != null) {
            setHint(field.getHintText());
            // The character counter is shown only when the field's minimum length is positive.
            setCounterEnabled(field.getMinLength() > 0);
            editText.setText(field.getValue());
            // Removing before adding means repeated bindField calls leave only one watcher
            // registered.
            editText.removeTextChangedListener(this);
            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);
        }
    }

    @Override
    public String getValue() {
        return editText == null ? null : editText.getText().toString().trim();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && editText != null) {
            // validateField, which runs next, overwrites this raw text with the trimmed value.
            field.setValue(editText.getText().toString());
            validateField();
        }
    }

}
