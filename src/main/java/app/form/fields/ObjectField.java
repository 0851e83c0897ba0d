/*
 * Holds the password form field, whose value is an Option built from two strings. It flattens the
 * field into an Android Parcel so it can be passed between components. Settings arrive through
 * FieldFactory's setters. The Parcel constructor rebuilds them in the order writeToParcel wrote
 * them, and CREATOR is what Android calls to run it.
 */
package app.form.fields;

import android.os.Parcel;

import credentials.Option;

public class ObjectField implements FormField<Option> {
    protected boolean required;
    private FieldType type;
    private Option  value;
    private String hintText;
    private int     minLength;
    private String  emptyErrorText;
    private String confirmHintText;
    private String key;
    private String confirmKey;

    public ObjectField(FieldType type) {
        this.type = type;
    }

    public String getConfirmKey() {
        return confirmKey;
    }

    public void setConfirmHintText(String confirmHintText) {
        this.confirmHintText = confirmHintText;
    }

    public void setEmptyErrorText(String emptyErrorText) {
        this.emptyErrorText = emptyErrorText;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setConfirmKey(String confirmKey) {
        this.confirmKey = confirmKey;
    }

    public String getConfirmHintText() {
        return confirmHintText;
    }

    public String getEmptyErrorText() {
        return emptyErrorText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public Option getValue() {
        return value;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setValue(Option value) { this.value = value; }

    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read at the same position in ObjectField(Parcel).
        dest.writeByte(required ? (byte)1 : 0);
        dest.writeString(hintText);
        dest.writeString(emptyErrorText);
        dest.writeString(confirmHintText);
        dest.writeInt(minLength);
        dest.writeString(key);
        // A null confirm key is written as "", so it reads back as an empty string.
        dest.writeString((confirmKey == null ? "" : confirmKey));
        dest.writeValue(type);
        // The Option is split into its getPassword and getConfirmation strings, in that order.
        // When the value is null, "" is written for both.
        dest.writeString(value == null ? "" : value.getPassword());
        dest.writeString(value == null ? "" : value.getConfirmation());
    }

    protected ObjectField(Parcel in) {
        required = in.readByte() != 0;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        // readValue needs a class loader that can find FieldType to rebuild the enum that
        // writeValue stored.
        type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        // Java evaluates arguments left to right, so the first readString receives the password
        // and the second the confirmation. A new Option is always built here, so a null value
        // comes back as an Option made from two empty strings.
        value = new Option(in.readString(), in.readString());
    }

    public static final Creator<ObjectField> CREATOR = new Creator<ObjectField>() {
        @Override
        public ObjectField createFromParcel(Parcel in) {
            return new ObjectField(in);
        }

        @Override
        public ObjectField[] newArray(int size) {
            return new ObjectField[size];
        }
    };

    public String getKey() {
        return key;
    }

    public FieldType getType() {
        return type;
    }

    public String getHintText() {
        return hintText;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setKey(String key) {
        this.key = key;
    }


}
