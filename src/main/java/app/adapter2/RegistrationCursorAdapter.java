/*
 * Event rows for registrations. Dates are compact, and a theme setting can hide the ticket
 * description and image in the top-right corner. Otherwise the parent adapter binds that corner.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.content.Event;
import app.content.Theme;
import app.resources.R;

import com.selbero.azimov.view.ViewCache;

public class RegistrationCursorAdapter extends EventAdapter2
{
	public RegistrationCursorAdapter(FragmentActivity fragmentHost, Cursor cursor, View.OnClickListener clickListener)
	{
		super(fragmentHost, cursor, clickListener);
		// Set in the constructor so every row this adapter binds uses compact dates.
		setUseCompactDates(true);
	}

	@Override
	protected void bindTopRightImage(ViewCache holder, int position, Context context, Event event)
	{
		// With the default of 0 (key absent or zero), the parent binding runs; any other value
		// hides both ticket views instead.
		if(Theme.getInt("registration_required_hide_top_right_image", 0) == 0)
		{
			super.bindTopRightImage(holder, position, context, event);
		}
		else
		{
			TextView ticketDescription = (TextView) holder.getView(R.id.sl_ticket_button_description);
			ImageView ticketImage = (ImageView) holder.getView(R.id.sl_ticket_button_image);

			setVisible(ticketDescription, false);
			setVisible(ticketImage, false);
		}
	}
}
