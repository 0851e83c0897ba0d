/*
 * Header section that edits an attendee's name. bindHeader inflates two text fields prefilled with
 * the first and last name, and asMap reports what the user left in them. The item must be an
 * Attendee, and asMap may be called only after createContentView has bound the fields.
 */
package app.fragments;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.adapter.CardHost;
import app.content.Attendee;
import app.content.DataObject;
import app.content.Theme;
import app.model.ImageLayout;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;

public class NameEditSection extends HeaderSection
        implements ExtrasProvider {

    private EditText firstNameField;
    private EditText lastNameField;

    @Override
    public Map<? extends String, ? extends String> asMap() {
        // Only non-empty fields are included, so clearing a name leaves its key out rather than
        // sending an empty value.
        Map<String, String> map = new HashMap<>();
        String first = firstNameField.getText().toString();
        String last = lastNameField.getText().toString();

        if (!TextUtils.isEmpty(first)) {
            map.put("first_name", first);
        }

        if (!TextUtils.isEmpty(last)) {
            map.put("last_name", last);
        }
        return map;
    }

    public NameEditSection(Cursor cursor, CardHost host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @NonNull
    @Override
    protected View createContentView(ViewGroup parent) {
        return bindHeader(null, parent, getTextAlignment(null));
    }

    /**
     * Inflates its own layout; the layout and gravity arguments are not used.
     */
    @Override
    protected View bindHeader(ImageLayout layout, View parent, int gravity) {
        final View headerView = View.inflate(parent.getContext(), ResourceIds.resIdLowerG, null);
        firstNameField = headerView.findViewById(ResourceIds2.resId2131296635);
        firstNameField.setText(getFirstName());
        firstNameField.setContentDescription(getFirstName());
        firstNameField.requestFocus();
        firstNameField.setImeOptions(6);
        firstNameField.setRawInputType(1);
        lastNameField = headerView.findViewById(ResourceIds2.resId2131296804);
        lastNameField.setText(getLastName());
        lastNameField.setContentDescription(getLastName());
        lastNameField.setImeOptions(6);
        lastNameField.setRawInputType(1);

        Integer textColor = Theme.ColorLookup.of(getContext())
                .withResId(ResourceIdsOne.resIdG)
                .resolve();

        // The themed text color is applied only when the lookup resolves one; otherwise the
        // layout's colors stay.
        if (textColor != null) {
            firstNameField.setTextColor(textColor);
            lastNameField.setTextColor(textColor);
        }

        // A TITLE header hides the image container and clears image before loadHeaderImage runs.
        // Other header types bind the image view first.
        if (getHeaderType() == ImageLayout.TITLE) {
            image = null;
            headerView.findViewById(ResourceIds2.headerImageContainer).setVisibility(View.GONE);
        } else {
            image = (ImageView) headerView.findViewById(ResourceIds2.resId2131297282);
        }
        loadHeaderImage(false);
        return headerView;
    }

    /**
     * Both name getters cast the item to Attendee.
     */
    protected String getFirstName() {
        return ((Attendee) item).getFirstName();
    }

    public String getLastName() {
        return ((Attendee) item).getLastName();
    }

}
