/*
 * FragmentPagerAdapter for tab pages described by Nav entries. setPages replaces the list and
 * notifies the pager. Each position's title and fragment come from its Nav, or from defaults when
 * the Nav is null. setPrimaryItem records the shown fragment for getCurrentFragment.
 */
package app.adapter2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import analytics.Nav;

public class TabFragmentAdapter extends FragmentPagerAdapter
{
	/**
	 * Starts empty so getCount is 0 before setPages is called.
	 */
	private List<Nav> pages = new ArrayList<>();
	private Fragment currentFragment = null;
	
	public TabFragmentAdapter(FragmentManager fragmentManager)
	{
		// behavior 1: only the current fragment is resumed
		super(fragmentManager, 
				1);
	}
	
	public void setPages(List<Nav> pages)
	{
		if(pages!=null)
		{ this.pages = pages; }
		else
		{ this.pages.clear(); }
		
		// Notifying makes the pager query getCount and the titles again.
		notifyDataSetChanged();
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		Nav page = pages.get(position);
		// A null entry gets an empty title instead of throwing.
		return page != null ? page.getTitle() : "";
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) 
	{
		super.setPrimaryItem(container, position, object);
		Fragment fragment = (Fragment)object;

		// Remembers the page last passed to setPrimaryItem so getCurrentFragment can return it.
		if (fragment != currentFragment) 
		{
			this.currentFragment = fragment;
		}
	}

	@Override
	public Fragment getItem(int position)
	{
		Nav page = pages.get(position);
		// A null Nav gives a null fragment.
		return page != null ? page.createFragment() : null;
	}

	@Override
	public int getCount()
	{
		return pages.size();
	}
	
	public Fragment getCurrentFragment()
	{
		// Null until the pager first calls setPrimaryItem.
		return currentFragment;
	}

}
