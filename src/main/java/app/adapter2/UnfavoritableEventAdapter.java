/*
 * Wraps EventAdapter for rows that must not act as click targets. The top-right image is turned
 * off at construction, and the row content's click listener is removed after each parent bind.
 * Times are formatted here, using a converter and formatter fetched from ServiceProvider when the
 * hybrid time zone setting is on, and the compact range otherwise.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.ZonedDateTime;

import kotlin.Pair;

import app.datetime.DateRangeFormatter;
import datetime.DateTimeTransformer;

import app.content.Event;
import app.config2.AppConfig;
import app.provider.ServiceProvider;
import app.resources.ResourceIds2;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.ViewCache;

public class UnfavoritableEventAdapter extends EventAdapter {
    protected final DateTimeTransformer dateRangeCalculator2;
    protected final DateRangeFormatter dateRangeFormatter2;

    public UnfavoritableEventAdapter(FragmentActivity activity, View.OnClickListener listener) {
        super(activity, listener);
        this.showTopRightImage = false;

        ServiceProvider factory = ProductCore.getInstance().getComponent(ServiceProvider.class);
        dateRangeCalculator2 = factory.getPlanner().get();
        dateRangeFormatter2 = factory.getStore().get();
    }

    @Override
    public void bindView(View tile, Context context, Cursor cursor) {
        // Removing the listener has to come after the parent bind, which may set listeners. The
        // layout must contain the row content view, because the lookup result is not checked for
        // null.
        super.bindView(tile, context, cursor);
        final View separator = tile.findViewById(ResourceIds2.rowContent);
        separator.setOnClickListener(null);
        separator.setClickable(false);
    }

    /**
     * Unlike EventAdapter2, this version has no full-format option: without the hybrid setting it
     * always uses the compact range with the display time k.
     */
    @Override
    protected void bindTime(Event event, String k, ViewCache vc) {
        String text;
        if (AppConfig.isHybridTimeZoneSettingEnabled()) {
            final Pair<ZonedDateTime, ZonedDateTime> dates = dateRangeCalculator2.convertDateRange(
                    event.getStartDate(),
                    event.getEndDate()
            );
            text = dateRangeFormatter2.formatRangeWithFallback(dates.getFirst(), dates.getSecond(), k);
        } else {
            text = Event.formatRange(event.getStartDate(), event.getEndDate(), k);
        }
        TextView timeTx = (TextView) vc.getView(ResourceIds2.eventTime);

        setText2(timeTx, text);
        if (timeTx != null) {
            timeTx.setContentDescription(Event.formatDashTitle(text));
        }
    }
}
