/*
 * Binds venue rows from a cursor whose first column is the venue serial. Each row's availability
 * comes from the access restriction columns and controls its click handling, visibility and
 * height. Rows that are not hidden also get a thumbnail, title, address and subtitle. Click
 * listeners read the Long tag set by bindTag and open that Venue.
 */
package app.adapter2;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.view.FavoriteView;

import app.config2.AppConfig;
import app.content.ModelDatabase;
import app.content.Venue;
import app.content.VenueCategory;
import app.resources.R;
import app.sync.RestrictionChecker;
import app.util.ImageUtil;
import app.util.SqliteDB;
import app.util.ViewUtil;

public class VenueCursorAdapter extends RowAdapter2
{
	private String filter;

	private static void showRestrictedDialog(Context context, View v)
	{
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.restrictedTitle)
				.setMessage(R.string.restrictedMessage)
				.setPositiveButton(R.string.okLabel, null)
				.create();
		dialog.show();
	}

	private static void openVenue(View v)
	{
		// The tag must be a Long; otherwise the cast fails.
		Long serial = (Long) v.getTag();
		Venue venue = new Venue(serial);
		venue.open();
	}

	private static void openVenueTag(View v)
	{
		Long rowId = (Long) v.getTag();

		Venue venue = new Venue(rowId);
		venue.open();
	}

	public VenueCursorAdapter(Fragment fragment)
	{
		// The default listener opens the venue whose serial was stored as the row tag.
		this(fragment, v -> openVenue(v));
	}

	/**
	 * Both the adapter and fragmentHost take fragment.getActivity(), so the two always refer to the same
	 * host.
	 */
	public VenueCursorAdapter(Fragment fragment, View.OnClickListener listener)
	{
		// The cursor starts as null and is supplied later.
		super(fragment.getActivity(), null, listener);
		this.fragmentHost = fragment.getActivity();
	}

	public VenueCursorAdapter(FragmentActivity fragmentHost)
	{
		super(fragmentHost, null, v -> openVenueTag(v));
		this.fragmentHost = fragmentHost;
	}

	@Override
	protected int getLayoutId(Cursor cursor)
	{
		return R.layout.index_venue_row;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor)
	{
		super.bindView(view, context, cursor);
		super.bindDetailsSingle(context, view, cursor, filter);

		ImageView imageView = view.findViewById(R.id.r_thumbnail);
		TextView title = view.findViewById(R.id.index_venue_title);
		TextView location = view.findViewById(R.id.index_venue_location);
		TextView hoursText = view.findViewById(R.id.index_venue_hours_text);
		FavoriteView favoriteView = view.findViewById(R.id.r_favorite_view);

		// Column 0 must hold the venue serial; it becomes the row tag and keys the Venue lookup.
		long venueSerial = cursor.getLong(0);
		bindTag(view, venueSerial);

		Venue venue = new Venue(venueSerial);
		venue.name();
		favoriteView.bindWithFlag(venue, "", fragmentHost, AppConfig.isFavoriteSeparatorEnabledFor("venue"));

		final RestrictionChecker.Availability availability;
		// Remains NORMAL if either restriction column is missing, so older schemas show every row
		// normally.
		RestrictionChecker.Availability restrictionAvailability = RestrictionChecker.Availability.NORMAL;

		// the restriction is only evaluated when both columns exist in the venue table
		if(SqliteDB.fieldExists(ModelDatabase.getDatabaseWrapper(), "venue", "access_restriction") && SqliteDB.fieldExists(ModelDatabase.getDatabaseWrapper(),"venue", "access_effect"))
		{
			String resriction = venue.getColumn("access_restriction");
			String effect = venue.getColumn("access_effect");

			restrictionAvailability = RestrictionChecker.getInstance().getAvailability(this.context, resriction, effect);
		}
		availability = restrictionAvailability;

		ViewGroup.LayoutParams params = view.findViewById(R.id.r_row_wrapper).getLayoutParams();
		// NORMAL uses the adapter's listener. DISABLED keeps the row visible but shows the
		// restricted dialog on click. HIDDEN collapses the row.
		switch (availability)
		{
		case NORMAL:
			getContentView(view).setOnClickListener(this.clickListener);
			view.setVisibility(View.VISIBLE);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		case HIDDEN:
			view.setVisibility(View.GONE);
			// GONE plus zero height keeps a recycled hidden row from taking space; the other cases
			// restore WRAP_CONTENT so a reused view grows back.
			params.height = 0;
			break;
		case DISABLED:
			getContentView(view).setOnClickListener(v ->
			{
				showRestrictedDialog(context, v);
			});
			view.setVisibility(View.VISIBLE);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			break;
		}

		if(availability != RestrictionChecker.Availability.HIDDEN)
		{
			if(AppConfig.isShowVenueRowThumbnail())
			{
				setVisible(imageView, true);

				String link = venue.getLink();
				// Without a venue image link, the link of the venue's category is used. If that is
				// null too, the placeholder shows.
				if(link == null)
				{
					int venueCategoryRef = venue.getVenueCategoryRef();
					VenueCategory category = new VenueCategory(venueCategoryRef);
					link = category.getLink();
				}

				ImageUtil
						.ImageViewRequest
						.forUrl(imageView, link)
						.setPlaceholder(ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE))
						.load();
			}
			else
			{
				setVisible(imageView, false);
			}

			String name = venue.name();
			setText2(title, name);
			title.setContentDescription(name);

			String address = venue.getFullAddress();
			// getFullAddress must not return null here; an empty address hides the location line.
			if(address.length() > 0)
			{
				setVisible(location, true);
				setText2(location, address);
			}
			else
			{
				setVisible(location, false);
			}

			String hoursTextString = venue.getSubtitle();
			// isEmpty treats null and "" alike, so both hide the hours line.
			if(!TextUtils.isEmpty(hoursTextString))
			{
				setVisible(hoursText, true);
				setText2(hoursText, hoursTextString);
			}
			else
			{
				setVisible(hoursText, false);
			}
		}
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}
}
