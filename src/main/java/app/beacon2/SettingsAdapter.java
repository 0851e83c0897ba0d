/*
 * Adapts a mixed list of HeaderItem and DiagnosticItem objects to a RecyclerView. getItemViewType
 * tags headers 0 and everything else 1, and onCreateViewHolder inflates the matching row layout.
 * onBindViewHolder then casts the element at that position to the type its tag implies.
 */
package app.beacon2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources.Layouts;

class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before setItems. setItems stores the caller's list
     * reference rather than a copy.
     */
    private List<Object> items = new ArrayList<>();

    private void bindHeaderRow(HeaderViewHolder viewHolder, int position) {
        HeaderItem item = (HeaderItem) items.get(position);
        viewHolder.setHeaderText(item.title);
    }

    private void bindItemRow(ItemViewHolder viewHolder, int position) {
        DiagnosticItem item = (DiagnosticItem) items.get(position);
        viewHolder.setTitle(item.title);
        viewHolder.setValue(item.value);
        viewHolder.setChecked(item.checked);
    }

    public void setItems(List<Object> newItems) {
        this.items = newItems;
        // The whole list may have changed, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof HeaderItem) {
            return 0;
        } else {
            // Any element that is not a header counts as a status row and must be a
            // DiagnosticItem, or the cast in bindItemRow fails.
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == 0) {
            bindHeaderRow((HeaderViewHolder) viewHolder, position);
        } else {
            bindItemRow((ItemViewHolder) viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every non-zero type gets a status row, which matches the split in getItemViewType.
        if (viewType != 0) {
            view = inflater.inflate(Layouts.diagnosticItemRow, parent, false);
            holder = new ItemViewHolder(view);
        } else {
            view = inflater.inflate(Layouts.diagnosticHeaderRow, parent, false);
            holder = new HeaderViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
