/*
 * Captures free text in an EditText bound to a string form field. Each text change writes the text
 * to the field as typed. Losing focus writes it again and runs validation through the base
 * validateField.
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
 * This view allows capturing of text.
 */
public class TextFieldView extends BaseFieldView<String> implements TextWatcher {

    /**
     * Has no initializer, so the value set by findViews during the super constructor survives.
     */
    private EditText editText;

    public TextFieldView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.eb_view_field_text;
    }

    @Override
    protected FormField.FieldType getType() {
        return FormField.FieldType.text;
    }

    @Override
    protected void findViews() {
        editText = findViewById(ViewIds.edittext);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* no-op */ }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { /* no-op */ }

    @Override
    public void afterTextChanged(Editable s) {
        if (editText != null && field != null) {
            // Stored untrimmed, unlike the email view. Leading and trailing spaces reach the
            // validator unchanged.
            field.setValue(editText.getText().toString());
        }
    }

    @Override
    public void bindViews() {
        if (editText != null && field != null) {
            setHint(field.getHintText());
            setCounterEnabled(field.getMinLength() > 0);
            // On the first bind this runs before the watcher is added, so filling the box does not
            // trigger afterTextChanged.
            editText.setText(field.getValue());
            editText.setOnFocusChangeListener(this);
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public String getValue() {
        // Not trimmed. An empty box yields "", not null.
        return editText == null ? null : editText.getText().toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && editText != null) {
            // validateField then stores getValue again, which is the same string, before applying
            // the validator.
            field.setValue(editText.getText().toString());
            validateField();
        }
    }

}
