/*
 * Common contract for every form field: key, hint and error texts, confirmation key, minimum
 * length, required flag and a typed value. It extends Parcelable so fields can be placed in a
 * Parcel.
 */
package app.form.fields;

import android.os.Parcelable;

public interface FormField<T> extends Parcelable {

    void setEmptyErrorText(String errorText);
    void setConfirmHintText(String confirmHintText);
    String getConfirmKey();
    void setMinLength(int minLen);
    void setConfirmKey(String confirmKey);
    String getConfirmHintText();
    String getEmptyErrorText();
    T getValue();
    int getMinLength();
    void setValue(T value);
    public String getKey();
    public FieldType getType();
    public String getHintText();
    public boolean isRequired();
    public void setRequired(boolean r);
    public void setKey(String key);
    public void setHintText(String hintText);

    /**
     * The constant names are lowercase to match the lower-cased "type" string that FieldFactory
     * passes to valueOf.
     */
    public enum FieldType {
        text,
        number,
        bool,
        password,
        email
    }
}
