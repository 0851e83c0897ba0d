/*
 * Image-only tile for an event; it loads the tile image with the tile placeholder and sets no
 * title or subtitle text.
 */
package app.eventlist;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.listitem.EventItem;
import app.listitem.ItemClickListener;

import app.resources.R;

import app.util.ImageUtil;

/**
 * {@link ItemHolder} for displaying {@link EventItem} as a tile item
 */
class TileHolder extends ItemHolder {
    private final ImageView image;

    TileHolder(View itemView, @NonNull ItemClickListener clickListener) {
        super(itemView, clickListener);
        image = itemView.findViewById(R.id.image);
    }

    @Override
    void bind(EventItem item) {
        // Sets the per-item click listener from ItemHolder; without this call, a recycled tile
        // would keep reporting the item it was last bound to.
        super.bind(item);
        ImageUtil.ImageViewRequest.forUrl(image, item.getTileImage())
            .setPlaceholderRes(R.drawable.placeholder_tile)
            .load();
    }
}
