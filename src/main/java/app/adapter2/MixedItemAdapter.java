/*
 * Lets one ArrayAdapter list show items of different kinds. Each ListItem builds its own row view,
 * and the item's class picks the recycling view type.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import app.adapter.ListItem;
import analytics.DateListItem;
import analytics.EventFavoriteListItem;
import analytics.EventItemView;

public class MixedItemAdapter extends ArrayAdapter<ListItem>
{
	/**
	 * Types 0 to 3 are the only values returned, all below 20; any new type number must also stay
	 * below this count.
	 */
	@Override
	public int getViewTypeCount() { return 20; }

	@Override
	public int getItemViewType(int position)
	{
		// The checks run in this order, so an item matching several classes gets the first match's
		// type.
		if(getItem(position) instanceof DateListItem)
		{
			return 3;
		}
		else if(getItem(position) instanceof EventFavoriteListItem)
		{
			return 1;
		}
		else if(getItem(position) instanceof EventItemView)
		{
			return 2;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItem item = getItem(position);
		// The convertView passed in comes from a row of the same view type, so the item can reuse
		// it.
		return item.createView(convertView);
	}

	public MixedItemAdapter(Context context, int textViewResourceId, List<ListItem> listItems)
	{
		super(context, textViewResourceId, listItems);
	}
}
