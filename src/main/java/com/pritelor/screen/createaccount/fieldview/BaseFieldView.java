package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import app.form.fields.FormField;
import app.form.fields.InvalidFieldTypeException;
import validation.FieldValidator;

/**
 * Subclassed to provide views for fields. E.g. the [TextFieldView] binds a field of [FieldType##text] to some view.
 * These views are expected to provide input for the given [FormField] and will alert the user if that input will not validate
 * completely.
 *
 * @param <T> type of data the field holds
 */
public abstract class BaseFieldView<T> extends TextInputLayout implements View.OnFocusChangeListener {
    protected FormField<T> field;
    private FieldValidator<T> validator;

    public BaseFieldView(Context context) {
        super(context);
        // Subclass hooks run from the super constructor, so subclass fields are not yet
        // initialized; findViews must not depend on them.
        initView();
    }

    /**
     * Hook for the implementer to find all of its views. Called once during initialization, after the layout has been
     * inflated.
     */
    protected abstract void findViews();

    /**
     * Bind the views to the representations and get them updating from their user input. Only called if [bindField] has been
     * called already.
     */
    protected abstract void bindViews();

    /**
     * Get a typed representation of what this view holds
     */
    public abstract T getValue();

    /**
     * Get the field type that this view knows how to render
     */
    protected abstract FormField.FieldType getType();

    /**
     * Get the layout id to be inflated for this view
     */
    protected abstract int getLayoutId();

    /**
     * Don't attempt to save/restore state at the View level
     *
     * @param positions
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> positions) {
        // Only this view's own state is restored, never its children's, so child EditTexts keep
        // whatever bindViews sets.
        super.dispatchThawSelfOnly(positions);
    }

    /**
     * Don't attempt to save/restore state at the View level
     *
     * @param positions
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> positions) {
        // Only this view's own state is frozen; child views are not saved.
        super.dispatchFreezeSelfOnly(positions);
    }

    /**
     * Perform this view's initialization
     */
    private void initView() {
        // Full width, wrapped height
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        LayoutInflater.from(this.getContext()).inflate(getLayoutId(), this, true);

        findViews();

        // The field is always null during construction, so binding actually happens in bindField.
        if (field != null) {
            bindViews();
        }
    }

    /**
     * Validate the field represented by this view. Will update both the underlying [field] used for data holding and the
     * error indicated on the UI. Return value is the result of the validation.
     */
    public boolean validateField() {
        // getValue is read first, which in IntegerFieldView may itself set an error on invalid
        // input.
        final T rawValue = getValue();
        if (field != null) {
            field.setValue(rawValue);
        }

        // The validator is only consulted when a field is bound; with no field the result is
        // invalid and validator is dereferenced for the message.
        final boolean valid = field != null && validator.isValid(field);
        if (!valid) {
            setError(validator.getErrorMessage());
        } else {
            setErrorEnabled(false);
        }
        return valid;
    }

    /**
     * Bind a field and its associated validator to this view. Will update states/validation.
     *
     * @param f the form field
     * @param v the form field's validator
     */
    public void bindField(final FormField<T> f, final FieldValidator<T> v) {
        // The field and validator are assigned before the type checks, so a mismatch still leaves
        // them stored when the exception is thrown.
        this.field = f;
        this.validator = v;
        if (!getType().equals(f.getType())) {
            throw new InvalidFieldTypeException(getType(), f.getType());
        }
        if (!getType().equals(v.getType())) {
            throw new InvalidFieldTypeException(getType(), v.getType());
        }

        bindViews();
    }

    /**
     * Get the field being represented by this view
     */
    public FormField<T> getField() {
        return field;
    }

    /**
     * No state is saved at the View level.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // Super is still called for its side effects, but null is returned so nothing is saved.
        super.onSaveInstanceState();
        return null;
    }

    /**
     * No state is restored at the View level.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Null is always passed to super, whatever state arrives.
        super.onRestoreInstanceState(null);
    }
}
