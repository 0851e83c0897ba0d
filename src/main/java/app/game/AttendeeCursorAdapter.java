/*
 * Binds attendee rows from a cursor into grid cells showing a picture and a full name; tapping a
 * cell routes to that attendee by id. The columns are read by position: id, first name, last name,
 * picture URL and a fifth text column. The cursor's last row is treated as a spacer that is hidden
 * and not clickable. The adapter starts with no cursor, and one is supplied later through
 * swapCursor.
 */
package app.game;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import app.content.Attendee;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import app.util.ActionRouter;
import app.util.ImageUtil;
import app.util.ViewUtil;

public class AttendeeCursorAdapter extends CursorAdapter {

    private final Fragment parentFragment;

    public AttendeeCursorAdapter(Fragment parent) {
        super(parent.getActivity(), null, 0);
        parentFragment = parent;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The last row is an empty spacer row and stays hidden
        if (cursor.getPosition() == getCount() - 1) {
            // INVISIBLE keeps the cell's space in the grid; the click listener is cleared because
            // a reused view may still carry one from an attendee row.
            view.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }

        // Needed because a reused view may last have shown the hidden spacer.
        view.setVisibility(View.VISIBLE);

        // The query must return the columns in exactly this order.
        final long id = cursor.getLong(0);
        final String firstName = cursor.getString(1);
        final String lastName = cursor.getString(2);
        final String pictureUrl = cursor.getString(3);
        cursor.getString(4);

        final ImageView imageView = (ImageView) view.findViewById(ViewIds.attendeeImage);
        ImageUtil.ImageViewRequest.forUrl(imageView, pictureUrl)
                .setPlaceholderStyle(ViewUtil.PlaceholderType.ATTENDEE)
                .load();

        TextView textView = ((TextView) view.findViewById(ViewIds.attendeeName));
        textView.setText(firstName + " " + lastName);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id is captured per bind, so each cell routes to its own row's attendee.
                ActionRouter.refresh(new Attendee(id));
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(LayoutIds.list_item_attendee, parent, false);
    }
}
