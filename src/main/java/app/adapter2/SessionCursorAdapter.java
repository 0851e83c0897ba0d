/*
 * Session rows for one venue. Time, name, thumbnail and click tag are bound differently from the
 * base event adapter. Rows are bound by the parent first, then bindView overrides the content
 * view's tag. bindTime and bindName both use matchesVenue to decide which TextView gets the time
 * and which gets the name. The two formatters come from the ServiceProvider component at
 * construction and are used only when hybrid time zones are enabled.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.ZonedDateTime;

import app.content.DataObject;
import app.content.Event;
import app.config2.AppConfig;
import app.datetime.DateRangeFormatter;
import app.provider.ServiceProvider;
import app.resources.R;
import kotlin.Pair;
import app.util.ViewUtil;

import com.pritelor.core.model.ProductCore;

import com.selbero.azimov.view.ViewCache;

import datetime.DateTimeTransformer;

public class SessionCursorAdapter extends EventAdapter
{
	protected final DataObject venue;
	protected final DateTimeTransformer timeRangeFormatter;
	protected final DateRangeFormatter sessionFormatter;

	public SessionCursorAdapter(FragmentActivity fragmentHost, DataObject venue, View.OnClickListener listener)
	{
		super(fragmentHost, listener);
		// Set after super() so the parent's default is overridden before any row is bound.
		this.showDetailsHeader = false;
		this.venue = venue;

		ServiceProvider serviceProvider = ProductCore.getInstance().getComponent(ServiceProvider.class);
		this.timeRangeFormatter = serviceProvider.getPlanner().get();
		this.sessionFormatter = serviceProvider.getStore().get();
	}

	@Override
	protected void bindLeftImage(Context context, ViewCache holder, String thumbnailLink)
	{
		boolean visible = AppConfig.isIndexDetailsShowEventRowThumbnail();
		View leftCardView = holder.getView(R.id.r_left_icon_card_view);
		setVisible(leftCardView, visible);
		if(visible)
		{
			ImageView thumbnail = (ImageView) holder.getView(R.id.r_thumbnail);
			loadImage(thumbnail, thumbnailLink, ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT));
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		super.bindView(view, context, cursor);

		// The tag written here replaces any tag the parent set and is what click handlers read. It
		// holds the venue serial when schedule rows fall through to the venue, otherwise the
		// event's _id.
		if(AppConfig.isIndexScheduleSectionFallthroughToVenue())
		{
			long serial = cursor.getLong(Event.projection().indexOfName("venue.serial"));
			View contentView = getContentView(view);
			contentView.setTag(serial);
		}
		else
		{
			long id = cursor.getLong(Event.projection().indexOfName("_id"));
			View contentView = getContentView(view);
			contentView.setTag(id);
		}
	}

	@Override
	protected void bindTime(Event event, String heading, ViewCache holder)
	{
		String formattedTime;
		if(AppConfig.isHybridTimeZoneSettingEnabled())
		{
			// The start and end are first converted by the planner, then formatted with heading as
			// the fallback text.
			Pair<ZonedDateTime, ZonedDateTime> timeRange = timeRangeFormatter.convertDateRange(event.getStartDate(), event.getEndDate());
			formattedTime = sessionFormatter.formatRangeWithFallback(timeRange.getFirst(), timeRange.getSecond(), heading);
		}
		else
		{
			formattedTime = Event.formatRange(event.getStartDate(), event.getEndDate(), heading);
		}
		// Example: venue "Hall A", event "Hall A" gives a match, so the time fills
		// r_event_time_versus and bindName leaves it alone. For event "Keynote", the time goes to
		// r_event_time and the name fills the versus view.
		TextView time = (TextView) holder.getView(matchesVenue(event.name()) ? R.id.r_event_time_versus : R.id.r_event_time);
		setText2(time, formattedTime);
		// The null check covers a layout that lacks the chosen view.
		if(time != null)
		{
			time.setContentDescription(Event.formatDashTitle(formattedTime));
		}
	}

	@Override
	protected void bindName(ViewCache holder, String eventName)
	{
		TextView name = (TextView) holder.getView(R.id.r_event_time_versus);
		if(!matchesVenue(eventName))
		{
			setText2(name, eventName);
		}
	}

	private boolean matchesVenue(String eventName)
	{
		// A null venue or null name counts as a match, so those rows show only the time and no
		// name.
		return venue == null || eventName == null || eventName.equals(venue.name());
	}
}
