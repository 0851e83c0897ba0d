/*
 * Base for rows that show a person's thumbnail and name plus a detail line, where subclasses
 * decide how the attendee and subtitle are read from the cursor. bindRow calls readAttendee and
 * then readSubtitle after the base binding. formatDateOrTime is a helper for subclasses that shows
 * only the time for today and the date with the time otherwise.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config2.AccessibilityStrings;
import app.content.Attendee;
import app.resources.ResourceIds2;
import app.util.DateUtil;
import app.util.ViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * displays time and name fields.
 * Abstract so that subclasses read the attendee and subtitle from the cursor.
 */
public abstract class DatedRowAdapter extends RowAdapter2 {

    /**
     * Both formats use the default locale and time zone, and SimpleDateFormat instances are not
     * thread-safe, so they suit UI-thread binding.
     */
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    private final Fragment fragment;

    public DatedRowAdapter(Fragment fragment, View.OnClickListener clickListener) {
        super(fragment.getActivity(), null, clickListener);
        this.fragmentHost = fragment.getActivity();
        this.fragment = fragment;

        dateFormat = new SimpleDateFormat("MMM d, hh:mma");
        timeFormat = new SimpleDateFormat("hh:mma");
    }

    /**
     * A start time today gives text such as "02:05PM"; on another day the short month and day come
     * first.
     */
    protected String formatDateOrTime(String eventStartTime) {
        Date date = DateUtil.parseUtcDateTime(eventStartTime);
        return DateUtil.isSameDay(date, DateUtil.currentDate()) ? timeFormat.format(
                date) : dateFormat.format(date);
    }

    protected abstract Attendee readAttendee(Cursor cursor);

    protected abstract String readSubtitle(Cursor cursor);

    @Override
    public void bindRow(View view, Context context, Cursor cursor) {
        super.bindRow(view, context, cursor);

        Attendee attendee = readAttendee(cursor);

        // A null attendee clears thumbnail, name and click listener, so a recycled row does not
        // keep the previous person's values.
        ImageView thumbnailView = (ImageView) view.findViewById(ResourceIds2.rowThumbnail);
        TextView nameView = (TextView) view.findViewById(ResourceIds2.personName);
        // A null attendee clears the thumbnail, name and click listener, so a recycled row does
        // not keep the previous person.
        if (null != attendee) {
            bindThumbnail(context, attendee, thumbnailView);
            bindName(attendee, nameView);
        } else {
            thumbnailView.setImageDrawable(null);
            thumbnailView.setOnClickListener(null);
            nameView.setText(null);
        }

        String subtitle = readSubtitle(cursor);

        TextView textView = (TextView) view.findViewById(ResourceIds2.rowDetail);
        // The subtitle is always bound, whatever the attendee is.
        setText2(textView, subtitle);
    }

    protected void bindName(Attendee attendee, TextView textView) {
        // An attendee without a serial shows the configured opted-out name.
        setText2(textView, attendee.hasSerial() ? attendee.name() : AccessibilityStrings.optedOutAttendeeName());
    }

    protected void bindThumbnail(Context context, Attendee attendee, ImageView imageView) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an attendee without a serial do nothing.
                if (attendee.hasSerial()) {
                    Attendee.notifyAttendeeChanged(attendee.getSerial());
                }
            }
        };
        this.loadImage(imageView, attendee.getLink(), ViewUtil.getPlaceholder(context,
                                                                              ViewUtil.PlaceholderType.ATTENDEE));
        imageView.setOnClickListener(clickListener);
    }
}
