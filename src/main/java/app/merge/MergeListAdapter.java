/*
 * Concatenates adapters end to end. Each position method walks the pieces, subtracting each
 * piece's count until the position falls inside one. Single views are wrapped in a one-row
 * adapter, and every added piece is observed so that its changes refresh this adapter.
 */
package app.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list adapter made of pieces shown one after the other: other adapters and single views.
 * A change in any piece adapter is passed on as a change of the whole list. Rows are not recycled
 * across pieces (each row reports the ignored view type).
 */
public class MergeListAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Pieces can only be added and never removed, so the observer stays registered on each piece
     * for the life of this adapter.
     */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** A single row that cannot be clicked (a header, a caption). */
    public void addView(View view) {
        addItemView(view, false);
    }

    /** A single row; enabled rows can be clicked. */
    public void addItemView(View view, boolean enabled) {
        addAdapter(new SingleViewAdapter(view, enabled));
    }

    @Override
    public int getCount() {
        // The counts are summed on every call, because any piece may change size between calls.
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Example with pieces of 2 and 3 rows: position 3 is not below 2, becomes 1, and resolves
        // to the second piece's row 1.
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.getItem(position);
            }
            position -= piece.getCount();
        }
        // A position past the total matches no piece and gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.getItemId(position);
            }
            position -= piece.getCount();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                // The convert view is never passed on, because it could have come from another
                // piece, so each piece supplies its row without a recycled view.
                return piece.getView(position, null, parent);
            }
            position -= piece.getCount();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row, so single views added as not enabled
        // cannot be clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                return piece.isEnabled(position);
            }
            position -= piece.getCount();
        }
        return false;
    }

    /**
     * Wraps one view as a one-row piece; the same view object is always returned, with a constant
     * id of -1.
     */
    private static class SingleViewAdapter extends BaseAdapter {
        private final View view;
        private final boolean enabled;

        SingleViewAdapter(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }
    }
}
