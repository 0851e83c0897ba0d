/*
 * Customizes EventAdapter's left-image binding for event rows using a configuration flag. When the
 * flag is on, the thumbnail loads with the event placeholder. When it is off, the whole left card
 * view is hidden.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.config2.AppConfig;
import app.resources.R;
import app.util.ViewUtil;

import com.selbero.azimov.view.ViewCache;

public class EventCursorAdapter extends EventAdapter
{

	@Override
	protected void bindLeftImage(Context context, ViewCache holder, String thumbnailLink)
	{
		if(AppConfig.isVenueDetailsShowEventRowThumbnail())
		{
			// This branch never calls setVisible on the card, so it keeps whatever visibility it
			// already had.
			ImageView thumbnail = (ImageView) holder.getView(R.id.r_thumbnail);
			loadImage(thumbnail, thumbnailLink, ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT));
		} else
		{
			View leftCardView = holder.getView(R.id.r_left_icon_card_view);
			setVisible(leftCardView, false);
		}
	}

	public EventCursorAdapter(FragmentActivity fragmentHost, View.OnClickListener listener)
	{
		super(fragmentHost, listener);
	}


}
