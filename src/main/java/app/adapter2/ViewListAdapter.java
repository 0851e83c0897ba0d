/*
 * RowAdapter2 subclass that shows a fixed list of prebuilt views instead of cursor rows. Views are
 * added in order and returned as they are by position. freeze makes the adapter report no rows
 * from then on.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListAdapter extends RowAdapter2
{
	private ArrayList<View> views = new ArrayList<View>();
	private boolean frozen = false;
		
	public void addViewNotify(View view, boolean notify)
	{
		// Null views are skipped, so every stored position holds a view.
		if(view == null)
		{ return; }
		views.add(view);
		
		// With notify false, the caller must call notifyDataSetChanged later for the list to show
		// new views.
		if(notify)
		{ notifyDataSetChanged(); }
		
	}
	
	@Override
	public int getCount() 
	{ 
		// After freeze the stored views remain but are never asked for, since the count is 0.
		if(frozen) return 0;
		return views.size(); 
	}
	
	public ViewListAdapter(Context context)
	{
		super(context, null, null);
	}
	
	public void addView(View view)
	{
		this.addViewNotify(view, true);
	}
	
	public void freeze()
	{
		frozen = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored; each position always returns its own stored view.
		return views.get(position);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		super.bindView(view, context, cursor);
	}

	@Override
	protected int getLayoutId(Cursor cursor)
	{
		return 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// getView never calls this, so no view is created here.
		return null;
	}
}
