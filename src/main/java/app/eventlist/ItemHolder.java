/*
 * Base holder for event rows; each bind installs a click listener that passes that item to the
 * shared ItemClickListener.
 */
package app.eventlist;

import android.view.View;

import androidx.annotation.NonNull;

import app.listitem.EventItem;
import app.listitem.ItemClickListener;

/**
 * Base holder for {@link EventItem} rows that forwards clicks to the listener.
 */
class ItemHolder extends BaseViewHolder {
    private final ItemClickListener listener;

    ItemHolder(View itemView, @NonNull ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    private void dispatchClick(final EventItem item, View view) {
        listener.onItemClicked(item);
    }

    void bind(final EventItem item) {
        // Replaced on every bind, so a recycled holder reports its current item and not an earlier
        // one.
        itemView.setOnClickListener(v -> dispatchClick(item, v));
    }
}
