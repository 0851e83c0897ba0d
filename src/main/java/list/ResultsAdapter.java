/*
 * Feeds a RecyclerView with result rows: setItems replaces the backing list, getItemCount reports
 * its size, and each bound row gets the shared listener for clicks.
 */
package list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.resources.ResourceIds;

import results.ResultItem;
import results.ResultListener;

public class ResultsAdapter extends RecyclerView.Adapter<ResultViewHolder> {
    private ResultListener listener;

    /**
     * Starts empty, so the count is zero until setItems is called.
     */
    private List<ResultItem> items = Collections.EMPTY_LIST;

    public ResultsAdapter(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent is
        // passed only so its layout params apply.
        View root = LayoutInflater.from(context).inflate(ResourceIds.searchResultItem, parent, false);

        return new ResultViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // Position must be below getItemCount, because it indexes directly into items.
        holder.bind(this.items.get(position), this.listener);
    }

    /**
     * Sets the items for the adapter.
     *
     */
    public void setItems(Collection<ResultItem> in) {
        // Copies the incoming collection into a new list, so later changes to the caller's
        // collection do not alter what the adapter shows.
        this.items = new ArrayList<>(in);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    	super.onAttachedToRecyclerView(recyclerView);
    }
}
