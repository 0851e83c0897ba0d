package app.fragments;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.DebugSettings;

import org.json.JSONObject;

import java.util.Date;

import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.adapter2.DetailRowAdapter;
import app.adapter2.WidgetCursorAdapter;
import app.config2.AppConfig;
import app.content.DataObject;
import app.content.Event;
import app.ui.ViewRegistry;
import app.util.DateUtil;

public class TimedRow extends LinkOrFeedbackFragment
{

	private ViewRegistry registry;


    public TimedRow(Cursor item, CardHost host, DataObject attached, ViewRegistry regs)
	{
        super(item, host, attached);
		registry = regs;
	}


	/**
	 * Checks availability of the event without any extras.
	 *
	 * @param event The event to check.
	 * @return Whether the event is available now.
	 */
	public static boolean isAvailable(Event event)
	{
		// Without extras, only the configured start offset applies.
		return isAvailableNow(event, null);
	}


	/**
	 * Checks whether the event is available now, based on its start and end time,
	 * the configured start offset and hide buffer, and an optional start offset
	 * given in the extras.
	 *
	 * @param event The event to check.
	 * @param direct JSON extras that may contain a start offset, or null.
	 * @return Whether the event is available now.
	 */
	public static boolean isAvailableNow(Event event, JSONObject direct)
	{
		// The debug setting that shows hidden feedback overrides every time check.
		if(DebugSettings.getInstance().isShowHiddenFeedback())
		{
			return true;
		}

		Date start = event.getStartDate();

		// An event with no start date is always treated as available.
		if(start == null)
		{
			return true;
		}

		long startMillis = start.getTime();
		long currentMillis = DateUtil.currentDate().getTime();

		if(AppConfig.isDetailFeedbackShowAtTimeStart() && currentMillis < startMillis)
		{
			return false;
		}

		// Long.MAX_VALUE marks "no offset". The extras value is used as milliseconds, while the
		// config value is in seconds; 90 there becomes 90000 ms.
		long timeStartOffset = direct != null ? direct.optLong("time_start_offset", Long.MAX_VALUE) : Long.MAX_VALUE;

		if(Long.MAX_VALUE == timeStartOffset)
		{
			long configDelay = AppConfig.getFeedbackTimeStartOffset();

			if(configDelay != Long.MAX_VALUE)
			{
				timeStartOffset = 1000L * configDelay;
			}
		}

		if(Long.MAX_VALUE != timeStartOffset && currentMillis < startMillis + timeStartOffset)
		{
			return false;
		}

		// With no end date, the hide buffer is counted from the start; a buffer of 0 means the
		// event never expires.
		long endMillis = startMillis;
		long futureBoundMillis = AppConfig.getFeedbackHidePastEventBufferSeconds() * 1000;

		Date endDate = event.getEndDate();

		if(endDate != null)
		{
			endMillis = endDate.getTime();
		}

		return futureBoundMillis != 0L ? currentMillis <= endMillis + futureBoundMillis : true;
	}


	/**
     * {@inheritDoc}
     */
    @Override
    protected DetailRowAdapter createLoader()
    {
        FragmentActivity context = getActivity();
        // Returns null when the row is detached from an activity.
        return context == null ? null : new WidgetCursorAdapter(context, null, title, styleType, false, dataKey, styleOptions, item, registry);
    }


    @Override
    public DetailsItem.State getAttachState()
    {
        // Events outside their feedback window are hidden; items that are not events fall through
        // to the default state.
        return item instanceof Event && !isAvailableNow((Event)item, styleOptions) ? DetailsItem.State.NOT_ATTACHED : super.getAttachState();
    }
}
