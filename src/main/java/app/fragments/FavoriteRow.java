/*
 * Shows a details row with a favorite toggle whose uppercase label reads either "add" or "added"
 * for the item's table. `getAttachState` hides the row for the signed-in attendee's own record. It
 * also hides it when the item has no details display type, or when `FavoriteStore` does not list
 * that type. Between `onResume` and `onPause` the row is registered on the event bus. While
 * registered, `onFavoriteChange` rebinds the label whenever a change group contains this item.
 * Tapping anywhere on the row forwards the click to the inner favorite button.
 */
package app.fragments;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.view.FavoriteView;

import app.adapter.Attachable;
import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.bus.EventBus;
import com.squareup.otto.Subscribe;
import app.config2.AccessibilityStrings;
import app.content.Attendee;
import app.content.DataObject;
import app.favorites.FavoriteStore;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.sync.AttendeeSyncManager;
import analytics.ObserverGroup;

public class FavoriteRow extends DetailsSection implements Attachable
{
	public FavoriteRow(Cursor item, CardHost host, DataObject attached)
	{
		super(item, host, attached);
	}


	/**
	 * Both strings are built each time and uppercased, then the flag picks one: true gives the
	 * "added" text, false gives the "add" text.
	 */
	protected String formatTitle(boolean isFavorite)
	{
        String add = AccessibilityStrings.detailFavoriteAdd(item.getTableName()).toUpperCase();
        String added = AccessibilityStrings.detailFavoriteAdded(item.getTableName()).toUpperCase();
        return isFavorite ? added : add;
	}


	private void bindFavorite(View view)
	{
		if(view != null)
		{
            TextView favoriteTextView = view.findViewById(ResourceIds2.resIdFavoriteText);
            // The item's `isSelectable()` value is what decides which of the two labels is shown.
            favoriteTextView.setText(formatTitle(item.isSelectable()));
		}
	}


	protected boolean isFavoritable()
	{
		// A user cannot favorite themselves: an attendee whose serial equals the sync manager's
		// user id is never favoritable.
		if(item instanceof Attendee && item.getSerial() == AttendeeSyncManager.getInstance().getUserId())
		{
			return false;
		}

		// `TextUtils.isEmpty` treats both null and "" as empty, so items without a display type
		// never show the row.
		String type = item.getDetailsDisplayType();
		if(TextUtils.isEmpty(type))
		{
			return false;
		}

		return FavoriteStore.getInstance().isFavorite(type);
	}


	@Override
	public DetailsItem.State getAttachState()
	{
		// A favoritable item falls back to the parent's attach state; every other item is
		// `NOT_ATTACHED`.
		return isFavoritable() ? super.getAttachState() : DetailsItem.State.NOT_ATTACHED;
	}


	/**
	 * When the favorite row is favorited, update it.
	 * @param group A favorite change event.
	 */
	@Subscribe
	public void onFavoriteChange(ObserverGroup group)
	{
		// A null entry means the change concerns other items; `sectionView` may still be null
		// here, which `bindFavorite` tolerates.
		if(group.findEntry(item) != null)
		{
			bindFavorite(sectionView);
		}
	}


	// --------------------------------------------------------------------------------------------
	// View
	// --------------------------------------------------------------------------------------------


	@Override
	protected View createContentView(ViewGroup parent)
	{
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View content = inflater.inflate(ResourceIds.resIdFavoriteRow, parent, false);

        // With no activity, the layout is returned without binding the button or the label and
        // without a click listener.
        FragmentActivity activity = getActivity();

        if(activity != null)
        {
            FavoriteView favoriteButton = content.findViewById(ResourceIds2.resIdFavoriteView);
            // The favorite view is bound to this item with an empty string as its second argument
            // and the activity as its third.
            favoriteButton.bindDefault(item, "", activity);
            bindFavorite(content);

            content.setOnClickListener(
                    view -> triggerClick(view));
        }

        return content;
	}


	private static void triggerClick(View parent)
	{
		// Clicking the inner favorite button programmatically lets the whole row act as that
		// button; the layout must contain a view with this id.
		parent.findViewById(ResourceIds2.resIdFavoriteButton).performClick();
	}


	@Override
	public boolean isDraggable()
	{
		return false;
	}


	@Override
	public void onResume()
	{
		// Registration here and unregistration in `onPause` must stay paired so the bus never
		// holds a paused row.
		EventBus.register(this);
	}


	@Override
	public void onPause()
	{
		EventBus.unregister(this);
	}
}
