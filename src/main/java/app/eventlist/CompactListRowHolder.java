/*
 * Compact row for an event. It binds the title and subtitle text, copies each into its content
 * description for accessibility, and loads the tile image with the tile placeholder; click
 * handling comes from ItemHolder.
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
class CompactListRowHolder extends ItemHolder {
    private final ImageView image;
    private final TextView title;
    private final TextView subtitle;

    CompactListRowHolder(View itemView, @NonNull ItemClickListener clickListener) {
        super(itemView, clickListener);
        // These ids must exist in the inflated compact row layout; otherwise the fields are null
        // and bind fails.
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.event_title);
        subtitle = itemView.findViewById(R.id.event_subtitle);
    }

    @Override
    void bind(EventItem item) {
        // Installs the click listener for this item first, because holders are reused across
        // positions.
        super.bind(item);
        title.setText(item.getTitle());
        title.setContentDescription(item.getTitle());
        subtitle.setText(item.getSubtitle());
        subtitle.setContentDescription(item.getSubtitle());

        ImageUtil.ImageViewRequest.forUrl(image, item.getTileImage())
            .setPlaceholderRes(R.drawable.placeholder_tile)
            .load();
    }
}
