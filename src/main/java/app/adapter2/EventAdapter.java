/*
 * Binds event rows from a cursor: each row is marked past or not from its end time (or its start
 * time when there is no end), and its main and primary text get the past color or their saved
 * colors. The primary text line is built from the time range, the short start date and then either
 * a disabled notice, the subtitle or the venue. bindView runs the parent binding first and sets
 * isPast before the colors are applied, because applyPastColor reads that field.
 */
package app.adapter2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.ZonedDateTime;
import java.util.Date;

import app.config2.AppConfig;
import app.content.Event;
import app.content.Venue;
import app.model.VisibilityState;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsOne;
import app.resources.StringIds;
import app.sync.RestrictionChecker;
import kotlin.Pair;
import app.util.DateUtil;
import app.util.Logger;
import app.util.ViewUtil;

import com.selbero.azimov.view.ViewCache;

public class EventAdapter extends EventAdapter2 {

    /**
     * Holds the state of the row bound most recently; bindView sets it and applyPastColor reads
     * it.
     */
    private boolean isPast;

    public EventAdapter(FragmentActivity c, View.OnClickListener clickListener) {
        // Starts with no cursor; rows appear once one is supplied through changeCursor or
        // swapCursor.
        super(c, null, clickListener);
        this.useCompactDates = true;
        markAsLastRow();
    }

    /**
     * Uses the stop time when present, else the start time, parsed as UTC. A time that gives no
     * date counts as not past. An event that started before now but ends after now is not past.
     */
    private boolean isPastEvent(Cursor cursor) {
        String startDate = cursor.getString(Event.projection().indexOfName("event.time_start"));
        String endDate = cursor.getString(Event.projection().indexOfName("event.time_stop"));
        Date topDate = DateUtil.DateValue.parseUtc(endDate != null ? endDate : startDate).getDate();
        return topDate != null && topDate.before(DateUtil.currentDate());
    }

    @Override
    protected void bindSubtitle(RestrictionChecker.Availability checker, ViewCache viewCache,
                                Context context,
                                String subTitle, String placeAndVenue, String time) {

        String text;
        // A disabled row shows the disabled text instead of the subtitle or venue, but still gets
        // the time prefix below.
        if (checker == RestrictionChecker.Availability.DISABLED) {
            text = context.getString(StringIds.event_disabled);
        } else {
            text = TextUtils.isEmpty(subTitle) ? placeAndVenue : subTitle;
        }

        // Example: time "10:00 – 11:00 | Fri", an empty subtitle and venue "Hall A" give "10:00 –
        // 11:00 | Fri | Hall A".
        if (time != null) {
            text = time + " | " + text;
        }

        TextView secondaryText = (TextView) viewCache.getView(ResourceIds.primary_text);
        setText2(secondaryText, text);
    }

    @Override
    protected void bindLeftImage(Context context, ViewCache viewCache, String imageUrl) {
        ImageView leftImageView = (ImageView) viewCache.getView(ResourceIds.image);
        if (leftImageView != null) {
            // The image is shown again on rebinding, so a recycled row that hid it shows it again.
            if (AppConfig.isShowEventRowThumbnail() && imageUrl != null) {
                setVisible(leftImageView, true);
                Drawable placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT);
                imageLoader.load(viewCache.getPosition(), leftImageView, imageUrl, placeholder);
            } else {
                setVisible(leftImageView, false);
            }
        }
    }

    protected String formatDateTitle(Event event, String value) {
        String time;
        // With the hybrid time zone setting, start and end are converted as a pair and only the
        // first string of the formatted result is kept. Otherwise the display-format value from
        // the cursor is used.
        if (AppConfig.isHybridTimeZoneSettingEnabled()) {
            Pair<ZonedDateTime, ZonedDateTime> dates
                    = dateRangeCalculator.convertDateRange(event.getStartDate(), event.getEndDate());
            time = dateRangeFormatter.formatTimeRange(dates.getFirst(), dates.getSecond()).getFirst();
        } else {
            time = Event.formatRangeWithFormat(event.getStartDate(), event.getEndDate(), value);
        }
        // The short start date is always appended, so the result reads "range | date".
        time = time + " | " + Event.formatShortDate(event.getStartDate());
        return time;
    }

    protected void applyPastColor(TextView mainText) {
        // The view keeps the colors it had before its first past color, so a recycled row that
        // was past gets them back for a row that is not.
        if (mainText.getTag(ResourceIdsOne.past_event_text) == null) {
            mainText.setTag(ResourceIdsOne.past_event_text, mainText.getTextColors());
        }
        mainText.setTextColor(isPast ? ColorStateList.valueOf(context.getColor(ResourceIdsOne.past_event_text))
                : (ColorStateList) mainText.getTag(ResourceIdsOne.past_event_text));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Colors set below are applied after any colors set by the parent binding.
        super.bindView(view, context, cursor);

        ViewCache viewCache = (ViewCache) view.getTag(ResourceIds.holder);

        isPast = isPastEvent(cursor);

        TextView mainText = (TextView) viewCache.getView(ResourceIds.main_text);
        applyPastColor(mainText);

        TextView primaryText = (TextView) viewCache.getView(ResourceIds.primary_text);
        applyPastColor(primaryText);

        int eventId = cursor.getInt(Event.projection().indexOfName("_id"));
        String dateTitle = cursor.getString(Event.projection().indexOfName("event.time_display"));
        String exhibitor = cursor.getString(Event.projection().indexOfName("event.subtitle"));
        String venueName = cursor.getString(Event.projection().indexOfName("venue.name"));
        String parentName = cursor.getString(Event.projection().indexOfName("main_parent.name"));
        // An empty venue falls back to Venue.getSessionValue() and drops the parent name.
        // Otherwise a parent name is joined with an en dash, as in "Hall A – Center".
        if (TextUtils.isEmpty(venueName)) {
            venueName = Venue.getSessionValue();
        } else if (!TextUtils.isEmpty(parentName)) {
            venueName += " \u2013 " + parentName;
        }

        // The state is read from the "allowed" column; a missing column is logged and the row
        // stays enabled.
        int disabled = VisibilityState.enabled.dbColumnValue;
        try {
            disabled = cursor.getInt(cursor.getColumnIndexOrThrow("allowed"));
        } catch (Exception e) {
            Logger.logDebug("EventAdapter", "Error in bindView", e);
        }

        // Returns the availability that bindSubtitle uses to choose the disabled text.
        RestrictionChecker.Availability checker = bindDisabledState(view, viewCache, disabled);

        // The Event is built from the row id alone, and formatDateTitle reads its start and end
        // dates.
        String dateAndTime = formatDateTitle(new Event(eventId), dateTitle);

        bindSubtitle(checker, viewCache, context, exhibitor, venueName, dateAndTime);
    }

    @Override
    protected int getLayoutId(Cursor c) {
        // Every row uses the event row layout, whatever the cursor holds.
        return LayoutIds.event_row;
    }
}
