/*
 * RecyclerView adapter for a mixed list of event rows and text headers, using one event layout
 * chosen at construction from the layout type string. getItemViewType maps each item to a view
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills a
 * holder only when the holder and item kinds agree. Items can be replaced wholesale or appended
 * with a range notification. Fast-scroll section lookups go to an optional SectionIndexer, with
 * neutral answers while none is set.
 */
package app.eventlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listitem.EventItem;
import app.listitem.ItemClickListener;
import app.listitem.ListItem;
import app.listitem.TextItem;

import app.resources.R;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SectionIndexer {
    private final ItemClickListener listener;
    /**
     * View type used for every EventItem; it is always 1, 2 or 3.
     */
    private final int viewType;
    private List<ListItem> items = new ArrayList<>();
    private SectionIndexer sectionIndexer;

    public EventListAdapter(String layoutType, @NonNull ItemClickListener listener) {
        this.listener = listener;
        // view types: 0 header, 1 list row, 2 tile, 3 compact list row
        int type;
        // Example: "tile" gives 2 (TileHolder), "tile_overlay" gives 3 (CompactListRowHolder), and
        // "list" or any other value gives 1 (ListRowHolder). A null layoutType throws, because a
        // switch on a String calls hashCode.
        switch (layoutType) {
            case "tile":
                type = 2;
                break;
            case "tile_overlay":
                type = 3;
                break;
            case "list":
                type = 1;
                break;
            default:
                type = 1;
                break;
        }
        this.viewType = type;
    }

    /**
     * Appends after the current end: with 5 items and 3 new ones, positions 5 to 7 are reported as
     * inserted, so existing rows are not rebound.
     */
    public void addItems(List<ListItem> items) {
        int offset = this.items.size();
        this.items.addAll(items);
        int changes = items.size();
        notifyItemRangeInserted(offset, changes);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ListItem item = items.get(position);
        // Mismatched pairs are left unbound; getItemViewType keeps EventItem and TextItem paired
        // with their own holders.
        if (holder instanceof ItemHolder && item instanceof EventItem) {
            ((ItemHolder) holder).bind((EventItem) item);
        } else if (holder instanceof TextHolder && item instanceof TextItem) {
            ((TextHolder) holder).bind((TextItem) item);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 2:
                View tileItem = inflater.inflate(R.layout.item_tile, parent, false);
                holder = new TileHolder(tileItem, listener);
                break;
            case 3:
                View compactListItem = inflater.inflate(R.layout.item_compact_list_row, parent, false);
                holder = new CompactListRowHolder(compactListItem, listener);
                break;
            case 0:
                View headerItem = inflater.inflate(R.layout.item_header, parent, false);
                holder = new TextHolder(headerItem);
                break;
            // Type 1 and any unknown type get the plain list row.
            default:
                View listItem = inflater.inflate(R.layout.item_list_row, parent, false);
                holder = new ListRowHolder(listItem, listener);
                break;
        }
        return holder;
    }

    public void setItems(List<ListItem> items) {
        // Keeps the caller's list itself, not a copy, so later addItems calls write into that
        // list; the full refresh rebinds every row.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Without an indexer, every section maps to position 0 and getSections returns an empty
        // array.
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer != null ? sectionIndexer.getSections() : new Object[0];
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        if (item instanceof EventItem) {
            return viewType;
        }
        if (item instanceof TextItem) {
            return 0;
        }
        // Items that are neither events nor text fall back to type 1, but onBindViewHolder skips
        // them, so their list row holder is created but never filled.
        return 1;
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }
}
