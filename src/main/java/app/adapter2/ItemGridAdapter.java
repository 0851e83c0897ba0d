/*
 * Feeds a RecyclerView grid whose position 0 is a profile card and whose later positions map onto
 * the GridItem list shifted by one. getItemViewType picks -1 for the card, 1 for color items and 0
 * for other items, and onCreateViewHolder turns those codes into card, color-tile and profile-tile
 * holders. The span lookup returned by getSpanSizeLookup, meant for a GridLayoutManager, gives the
 * card the full spanCount and each item its own span size.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GridItem;

import ui.profile.ColorTileViewHolder;
import ui.profile.ProfileCardViewHolder;
import ui.profile.ProfileTileViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for building the profile details
 */
public class ItemGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GridItem> items = new ArrayList<>();
    private final FragmentActivity host;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private final int spanCount;

    public ItemGridAdapter(FragmentActivity host, int spanCount) {
        this.host = host;
        this.spanSizeLookup = new SpanLookup();
        this.spanCount = spanCount;
    }

    /**
     * Clear view resources before the view is recycled
     */
    @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Profile tiles are unbound as they are recycled, so a reused holder starts without the
        // previous item's resources.
        if (holder instanceof ProfileTileViewHolder) {
            ((ProfileTileViewHolder) holder).unbind();
        }
    }

    /**
     * Update items.
     */
    public void setItems(List<GridItem> items) {
        // The list is kept by reference and the whole grid is redrawn, since no finer change
        // events are sent.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Get type
     */
    @Override
    public int getItemViewType(int position) {
        // The card has no data item; for the rest, position 3 reads items.get(2) through
        // toDataIndex.
        if (position == 0) {
            return -1;
        } else {
            return items.get(toDataIndex(position)).isColorItem() ? 1 : 0;
        }
    }

    /**
     * Bind view
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The card is only refreshed, never given an item; profile tiles receive the item one
        // index below their position.
        if (holder instanceof ProfileCardViewHolder) {
            ((ProfileCardViewHolder) holder).refresh();
        } else if (holder instanceof ProfileTileViewHolder) {
            ((ProfileTileViewHolder) holder).bind(items.get(toDataIndex(position)));
        }
    }

    /**
     * Create the view holder for the view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1:
                return new ProfileCardViewHolder(host,
                        inflateItemView(parent, ProfileCardViewHolder.CARD_LAYOUT));
            case 1:
                return new ColorTileViewHolder(host,
                        inflateItemView(parent, ColorTileViewHolder.ITEM_LAYOUT));
            default:
                return new ProfileTileViewHolder(host,
                        inflateItemView(parent, ProfileTileViewHolder.TILE_LAYOUT));
        }
    }

    /**
     * Convert to data index
     */
    private int toDataIndex(int position) {
        // Position 0 holds the card, so data index = position - 1; calling this with 0 would give
        // -1.
        return position - 1;
    }

    /**
     * Inflate view
     */
    private View inflateItemView(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
    }

    /**
     * Get span size look up
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /**
     * Item count
     */
    @Override
    public int getItemCount() {
        // One extra row for the card, so an empty list still yields a count of 1 and shows the
        // card.
        return items.size() + 1;
    }

    /**
     * Get the span lookup
     */
    private class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // With a spanCount of 3, the card at position 0 takes all 3 columns; other rows use
            // their item's own span.
            return position == 0
                    ? spanCount : items.get(toDataIndex(position)).getSpanSize();
        }
    }
}
