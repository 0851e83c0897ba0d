/*
 * Pager data for top filters, listing the serials from TopFilter.getTopFilterSerials(true) in that
 * order. A serial is kept if its filter has a serial or its serial is -1. Each position supplies a
 * title, id and colour.
 */
package app.adapter2;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import app.adapter.PageTypeProvider;
import app.content.TopFilter;

import java.util.ArrayList;
import java.util.List;

public class VenuePagerAdapter extends PagerAdapter implements PageTypeProvider
{
	List<TopFilter> venues = new ArrayList<>();

	@Override
	public int getVenueType(int position)
	{
		// The filter's colour serves as the page type.
		return venues.get(position).getColor();
	}

	public VenuePagerAdapter()
	{
		for(long topFilterSerial : TopFilter.getTopFilterSerials(true))
		{
			TopFilter topFilter = new TopFilter(topFilterSerial);
			// An entry with serial -1 is kept even though hasSerial fails.
			if(topFilter.hasSerial() || topFilter.getSerial() == -1)
			{
				venues.add(topFilter);
			}
		}
	}

	@Override
	public int getCount()
	{
		return venues.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		TopFilter topFilter = venues.get(position);
		return topFilter.name();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Returning true for any pair means every view matches every object.
		return true;
	}

	public long getItemId(int position)
	{
		TopFilter topFilter = venues.get(position);
		// The filter serial doubles as the item id, -1 included.
		return topFilter.getSerial();
	}
}
