/*
 * Full list row for an event. It binds the title and subtitle with matching content descriptions
 * and loads the event's image, not the tile image, with the list row placeholder.
 */
package app.eventlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.listitem.EventItem;
import app.listitem.ItemClickListener;

import app.resources.R;

import app.util.ImageUtil;

/**
 * {@link ItemHolder} for displaying {@link EventItem} as a list item
 */
class ListRowHolder extends ItemHolder {
    private final ImageView image;
    private final TextView title;
    private final TextView subtitle;

    ListRowHolder(View itemView, @NonNull ItemClickListener clickListener) {
        super(itemView, clickListener);
        // The ids differ from the compact row; here the image view is event_image.
        image = itemView.findViewById(R.id.event_image);
        title = itemView.findViewById(R.id.event_title);
        subtitle = itemView.findViewById(R.id.event_subtitle);
    }

    @Override
    void bind(EventItem item) {
        // super.bind installs the click listener for this item before the views are filled.
        super.bind(item);
        title.setText(item.getTitle());
        title.setContentDescription(item.getTitle());
        subtitle.setText(item.getSubtitle());
        subtitle.setContentDescription(item.getSubtitle());

        ImageUtil.ImageViewRequest.forUrl(image, item.getImage())
            .setPlaceholderRes(R.drawable.placeholder_list_row)
            .load();
    }
}
