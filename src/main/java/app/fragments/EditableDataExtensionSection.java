/*
 * Editable one-field section. The row adapter from the superclass is switched into editing mode,
 * and the user's answer is read back either as typed text or as a radio choice looked up in the
 * style options' answers array. asMap turns that answer into a single entry keyed by the field
 * key, forcing https for web and social link styles. When the loader returns no rows, a single
 * blank row is shown instead, so there is still a field to edit.
 */
package app.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import app.adapter.CardHost;
import app.adapter2.DetailRowAdapter;
import app.adapter2.RowAdapter2;
import app.content.DataObject;
import app.resources.ResourceIds2;
import app.util.AppUtils;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class EditableDataExtensionSection extends LinkOrFeedbackFragment
        implements ExtrasProvider {

    @Override
    protected RowAdapter2 createAdapter() {
        DetailRowAdapter rowAdapter = (DetailRowAdapter) super.createAdapter();
        if (rowAdapter != null) {
            rowAdapter.enableEditing();
        }
        return rowAdapter;
    }

    /**
     * The checked radio button carries its position in the answers array as a tag: for answers
     * ["Yes", "No"] and tag 1 the result is "No". With no group, no matching view or a negative
     * index, the passed value is returned. JSON errors are logged and also fall back to it.
     */
    private String readRadioAnswer(DetailRowAdapter rowAdapter, String value) {
        RadioGroup radioGroup = rowAdapter.getAnswerGroup();

        if (radioGroup != null) {
            try {
                JSONArray options = styleOptions.getJSONArray("answers");
                int selectedId = radioGroup.getCheckedRadioButtonId();
                View view = radioGroup.findViewById(selectedId);
                if (view != null) {
                    int index = (Integer) view.getTag(ResourceIds2.resId2131297234);
                    if (index >= 0) {
                        return options.getString(index);
                    }
                }
            } catch (JSONException oops) {
                Logger.logInfo("EditableDataExtensionSection", "JSON ERROR", oops);
            }
        }
        return value;
    }

    private String readTextAnswer(DetailRowAdapter rowAdapter, String value) {
        TextView titleView = rowAdapter.getTitleView();
        if (titleView != null) {
            return titleView.getText().toString();
        }
        return value;
    }

    private String formatLink(String value) {
        switch (styleType) {
            case ACTION_WEB:
            case ACTION_LINKEDIN:
            case ACTION_FACEBOOK:
            case ACTION_TWITTER:
                return AppUtils.ensureHttps(value);
        }
        return value;
    }

    /**
     * Typed text wins; the radio choice is consulted only when the text is empty or the title view
     * is missing.
     */
    public String readAnswer() {
        DetailRowAdapter rowAdapter = (DetailRowAdapter) adapter;

        String value = this.readTextAnswer(rowAdapter, "");
        if (TextUtils.isEmpty(value)) {
            value = this.readRadioAnswer(rowAdapter, value);
        }
        return value;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        final String[] columns = new String[]{
                "_id",
                "value",
                "title",
                "subtitle",
                "link",
                "picture_url",
                "table_name",
                "serial_ref"
        };

        // With no rows, a one-row cursor with id -1 and empty strings stands in for the data, so
        // the editable row is still built. The views are rebuilt even when there is no adapter to
        // swap the cursor into.
        int count = data.getCount();
        if (count > 0) {
            super.onLoadFinished(loader, data);
        } else {
            MatrixCursor mc = new MatrixCursor(columns, 1);
            mc.addRow(new Object[]{-1, "", "", "", "", "", "", -1});
            if (adapter != null) {
                adapter.swapCursor(mc);
            }

            rebuildViews();
        }
    }

    @Override
    public Map<? extends String, ? extends String> asMap() {
        String key = getFieldKey();
        String value = this.readAnswer();

        Map<String, String> map = new HashMap<>();
        // An empty key or a null answer gives an empty map rather than an entry.
        if (AppUtils.isNotEmpty(key) && (value != null)) {
            map.put(key, formatLink(value));
        }
        return map;
    }

    public EditableDataExtensionSection(Cursor cursor, CardHost host, DataObject object) {
        super(cursor, host, object);
    }

    @NonNull
    @Override
    public State getState() {
        return State.VISIBLE;
    }

    public String getFieldKey() {
        return dataKey;
    }
}
