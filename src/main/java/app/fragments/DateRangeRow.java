/*
 * Builds a details row that shows a meeting's start-to-end time range as a single line of text.
 * The constructor takes two formatters from the core `ServiceProvider` component and keeps them
 * for the row's lifetime. `createContentView` inflates the row layout and formats the range in one
 * of two ways. With the hybrid time-zone setting on, it converts both dates to zoned times and
 * formats those; otherwise it uses `Event.formatRange`. The same text, passed through
 * `Event.formatDashTitle`, becomes the content description, and the row always draws a divider.
 */
package app.fragments;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.util.Date;

import app.adapter.CardHost;
import app.config2.AppConfig;
import app.content.DataObject;
import app.content.Event;
import app.content.Meeting;
import app.datetime.DateRangeFormatter;
import app.provider.ServiceProvider;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import kotlin.Pair;
import com.pritelor.core.model.ProductCore;
import datetime.DateTimeTransformer;

public class DateRangeRow extends DetailsSection {

    protected final DateTimeTransformer rangeFormatter;
    protected final DateRangeFormatter textFormatter;


    public DateRangeRow(Cursor item, CardHost host, DataObject attached) {
        super(item, host, attached);

        // Both formatters are looked up once per row, so the `ServiceProvider` component must
        // already be registered with the core when a row is built.
        ServiceProvider services = ProductCore.getInstance().getComponent(ServiceProvider.class);
        rangeFormatter = services.getPlanner().getTransformer();
        textFormatter = services.getStore().getRangeFormatter();
    }


    public Meeting getEvent() {
        // The cast assumes the section's item is a `Meeting`; any other item type throws
        // `ClassCastException` as soon as the content view is built.
        return (Meeting) item;
    }


    @Override
    protected View createContentView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View container = inflater.inflate(ResourceIds.resIdDateRangeRow, parent, false);

        TextView dashes = container.findViewById(ResourceIds2.resIdDateDashes);
        TextView tv = container.findViewById(ResourceIds2.resIdDateRange);

        Date start = getEvent().getStartTime();
        Date end = getEvent().getEndTime();
        String text;

        // If either date is null, the range view keeps whatever text the layout gives it and gets
        // no content description.
        if (start != null && end != null) {
            if (AppConfig.isHybridTimeZoneSettingEnabled()) {
                // The transformer returns a pair of zoned times, first for start and second for
                // end, and these are handed to the formatter with a null third argument.
                Pair<ZonedDateTime, ZonedDateTime> pair = rangeFormatter.convertDateRange(start, end);
                text = textFormatter.formatRangeWithFallback(pair.getFirst(), pair.getSecond(), null);
            } else {
                text = Event.formatRange(start, end, null);
            }

            tv.setText(text);
            tv.setContentDescription(Event.formatDashTitle(text));
        }

        return container;
    }


    @Override
    protected boolean hasDivider() {
        return true;
    }
}
