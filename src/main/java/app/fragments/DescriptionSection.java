/*
 * Builds the body of a meeting's description section: one styled text view filled with the
 * meeting's description as HTML, followed by an attendees list when the meeting has attendees. The
 * constructor's item is read as a Meeting, so it must be one.
 */
package app.fragments;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.view.AzimovTextView;

import app.adapter.CardHost;
import app.content.DataObject;
import app.content.Meeting;
import app.resources.ResourceIdsOne;
import app.ui.MeetingAttendees;
import app.util.AppUtils;
import app.util.ViewUtil;

public class DescriptionSection extends DetailsSection {

    @Override
    protected View createContentView(ViewGroup parent) {
        View dv;
        TextView body = new AzimovTextView(parent.getContext());
        body.setTextColor(ContextCompat
                .getColor(parent.getContext(), ResourceIdsOne.resIdE));

        // The attendees helper is keyed by the item's serial as text, and its describe() output is
        // used only when hasAttendees() is true.
        MeetingAttendees attendees = new MeetingAttendees(String.valueOf(item.getSerial()));

        String rawHtml = getDescriptionItem().getDescription();

        if (getDescriptionItem().hasAttendees()) {
            // A newline separates the two parts only when there is a description. An empty
            // description gives text that starts with the attendees heading, while "Agenda" gives
            // "Agenda", a newline, then "Attendees:" and the list.
            if (rawHtml.length() > 0) {
                rawHtml += "\n";
            }
            rawHtml += "Attendees:\n" + attendees.describe();
        }

        dv = body;
        ViewUtil.setHtmlTextDefault(rawHtml, body);
        // Five density-independent pixels, converted to pixels, pad every side.
        int padding = AppUtils.dpToPx(5);
        dv.setPadding(padding, padding, padding, padding);

        return dv;
    }

    public DescriptionSection(@NonNull Cursor cursor,
                              @NonNull CardHost host,
                              @NonNull DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    public Meeting getDescriptionItem() {
        return (Meeting) item;
    }
}
