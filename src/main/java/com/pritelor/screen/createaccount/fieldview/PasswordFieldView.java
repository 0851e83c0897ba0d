/*
 * Captures a password together with its confirmation as an Option holding both strings. Two inner
 * TextInputLayouts carry separate hints and counters. Edits in either box rebuild the Option, and
 * losing focus in either box also validates it. Error display is routed to the password layout
 * instead of this outer layout.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import credentials.Option;
import app.form.fields.FormField;
import resources.LayoutIds;
import resources.ViewIds;
import app.config2.AccessibilityStrings;

/**
 * This view allows capturing a password and a confirmation string.
 */
public class PasswordFieldView extends BaseFieldView<Option> implements TextWatcher {
    /**
     * None of the four views has an initializer, so the values set by findViews during the super
     * constructor survive.
     */
    private TextInputLayout confirmLayout;
    private TextInputLayout passwordLayout;
    private EditText confirmEdit;
    private EditText passwordEdit;

    public PasswordFieldView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.eb_view_field_password;
    }

    @Override
    protected FormField.FieldType getType() {
        return FormField.FieldType.password;
    }

    @Override
    protected void findViews() {
        passwordEdit = findViewById(ViewIds.edittext_password);
        passwordLayout = findViewById(ViewIds.edittext_layout);
        confirmEdit = findViewById(ViewIds.confirm);
        confirmLayout = findViewById(ViewIds.confirm_layout);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (field != null) {
            // Every keystroke in either box replaces the field value with a new Option built from
            // both texts.
            field.setValue(getValue());
        }
    }

    @Override
    public void bindViews() {
        // Nothing is bound unless all four views and the field are present.
        if (passwordEdit != null && confirmEdit != null && passwordLayout != null && confirmLayout != null && field != null) {
            String confirmStr = field.getConfirmHintText();
            if (TextUtils.isEmpty(confirmStr)) {
                // TextUtils.isEmpty is true for both null and "", so either case falls back to the
                // default confirmation hint.
                confirmStr = AccessibilityStrings.createAccountFieldConfirmPasswordDefaultHintText();
            }

            passwordLayout.setHint(field.getHintText());
            confirmLayout.setHint(confirmStr);

            Option o = field.getValue();
            if (o != null) {
                // A null stored Option leaves both boxes empty.
                passwordEdit.setText(o.getPassword());
                confirmEdit.setText(o.getConfirmation());
            }
            // The same watcher and focus listener are attached to both boxes, so an edit or focus
            // loss in either one handles the whole Option.
            passwordEdit.addTextChangedListener(this);
            confirmEdit.addTextChangedListener(this);
            passwordEdit.setOnFocusChangeListener(this);
            confirmEdit.setOnFocusChangeListener(this);

            // Both counters follow the same rule: they are shown only when the minimum length is
            // positive.
            passwordLayout.setCounterEnabled(field.getMinLength() > 0);
            confirmLayout.setCounterEnabled(field.getMinLength() > 0);
        }
    }

    @Override
    public Option getValue() {
        // Returns null if either box is missing, rather than a partial Option.
        return passwordEdit == null || confirmEdit == null ? null : new Option(passwordEdit.getText().toString(), confirmEdit.getText().toString());
    }

    /**
     * Allows error displays to be correctly displayed on the individual text boxes
     * for the password field.
     *
     * @param message the error message
     */
    @Override
    public void setError(final CharSequence message) {
        // Messages, including those sent by validateField, appear only on the password layout. The
        // outer and confirmation layouts never receive them.
        if (passwordLayout != null) {
            passwordLayout.setError(message);
        }
    }

    @Override
    public void setErrorEnabled(final boolean enabled) {
        // The outer layout follows the argument, but the password layout's error is switched off
        // whatever the argument is. When the value is valid, validateField calls this with false,
        // which clears a message previously set on the password layout.
        super.setErrorEnabled(enabled);
        if (passwordLayout != null) {
            passwordLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && passwordEdit != null && confirmEdit != null) {
            // Builds the same Option that getValue would return.
            Option o = new Option(passwordEdit.getText().toString(), confirmEdit.getText().toString());
            field.setValue(o);
            validateField();
        }
    }

}
