/*
 * Holds one text or email form field with a String value, and flattens it into an Android Parcel
 * so it can be passed between components. FieldFactory creates it for both the text and email
 * types and fills its settings through the setters. The Parcel constructor reads items back by
 * position in writeToParcel's order, and CREATOR is what Android calls to run it.
 */
package app.form.fields;

import android.os.Parcel;

public class StringField implements FormField<String> {
    protected boolean required;
    private FieldType type;
    private String  value;
    private String hintText;
    private int     minLength;
    private String  emptyErrorText;
    private String confirmHintText;
    private String key;
    private String confirmKey;

    /**
     * The type is kept as given. FieldFactory passes either text or email, and getType reports
     * which one.
     */
    public StringField(FieldType type) {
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

    public String getValue() {
        return value;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setValue(String value) { this.value = value; }

    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read at the same position in StringField(Parcel).
        dest.writeByte(required ? (byte)1 : 0);
        dest.writeString(hintText);
        dest.writeString(emptyErrorText);
        dest.writeString(confirmHintText);
        dest.writeInt(minLength);
        dest.writeString(key);
        // A null confirm key is sent as "", so it reads back as an empty string rather than null.
        dest.writeString((confirmKey == null ? "" : confirmKey));
        dest.writeValue(type);
        // A null value is sent as "", so after a round trip a field that was never set and one
        // left blank both hold "".
        dest.writeString(value == null ? "" : value);
    }

    protected StringField(Parcel in) {
        required = in.readByte() != 0;
        hintText = in.readString();
        emptyErrorText = in.readString();
        confirmHintText = in.readString();
        minLength = in.readInt();
        key = in.readString();
        confirmKey = in.readString();
        type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        // The value is the last item written, so it must stay the last item read. A new item must
        // go at the same position in both methods.
        value = in.readString();
    }

    public static final Creator<StringField> CREATOR = new Creator<StringField>() {
        @Override
        public StringField createFromParcel(Parcel in) {
            return new StringField(in);
        }

        @Override
        public StringField[] newArray(int size) {
            return new StringField[size];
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
