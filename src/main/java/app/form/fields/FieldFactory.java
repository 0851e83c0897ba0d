/*
 * Turns a JSON array of field descriptions into typed FormField objects. For each entry,
 * parseFields reads the type, asks createField for the matching class, then copies the entry's
 * settings into it. An entry that fails is logged and skipped, so the result can be shorter than
 * the input but keeps the input's order.
 */
package app.form.fields;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class FieldFactory {


    public ArrayList<FormField> parseFields(JSONArray fieldsJson) {

        ArrayList<FormField> formField = new ArrayList<>();
        for (int i = 0; i < fieldsJson.length(); i++) {
            try {
                JSONObject jsonObject = fieldsJson.getJSONObject(i);
                // The type is lower-cased before lookup, so "EMAIL" and "email" both map to
                // FieldType.email. A name with no matching constant makes valueOf throw
                // IllegalArgumentException, which is caught below.
                FormField.FieldType t = FormField.FieldType.valueOf(jsonObject.getString("type").toLowerCase());
                FormField field = createField(t);
                if (field != null) {

                    // getString throws JSONException when key or hint_text is missing, which drops
                    // the whole entry. The opt calls below fall back to false, "" or 0 instead.
                    field.setKey(jsonObject.getString("key"));
                    field.setHintText(jsonObject.getString("hint_text"));
                    field.setRequired(jsonObject.optBoolean("required"));
                    field.setConfirmHintText(jsonObject.optString("confirm_hint_text"));
                    field.setEmptyErrorText(jsonObject.optString("empty_error_text"));
                    field.setMinLength(jsonObject.optInt("min_length", 0));
                    field.setConfirmKey(jsonObject.optString("confirm_key"));
                    formField.add(field);

                } else {
                    Logger.debug("CreateAccountFieldFactory", "InvalidField:" + jsonObject);
                }

            } catch (JSONException e) {
                Logger.logInfo("CreateAccountFieldFactory", "buildCreateAccountFields: Json", e);
            } catch (IllegalArgumentException e) {
                Logger.logInfo("CreateAccountFieldFactory", "buildCreateAccountFields: Invalid type", e);
            }
        }


        return formField;
    }

    public FormField createField(FormField.FieldType type) {
        FormField field;
        // All five FieldType constants have a case, and text and email share StringField. The
        // default returns null for any constant without a case, which parseFields logs and skips.
        switch (type) {
            case email:
            case text:
                field = new StringField(type);
                break;
            case number:
                field = new IntegerField(type);
                break;
            case bool:
                field = new BooleanField(type);
                break;
            case password:
                field = new ObjectField(type);
                break;
            default:
                field = null;
        }
        return field;
    }
}
