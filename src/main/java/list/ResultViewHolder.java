/*
 * Binds one search result row: a title text view whose click hands the result's URL to a listener.
 */
package list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.view.AzimovTextView;

import app.resources.ResourceIds2;

import results.ResultItem;
import results.ResultListener;

public class ResultViewHolder extends RecyclerView.ViewHolder {
    private AzimovTextView titleView;

    public ResultViewHolder(View itemView) {
        super(itemView);
        // The row layout must contain a view with this id, and that view must be an
        // AzimovTextView, or the cast fails.
        this.titleView = (AzimovTextView) itemView.findViewById(ResourceIds2.resultTitle);
    }

    public void bind(ResultItem item, ResultListener listener) {
        this.titleView.setText(item.getTitle());
        // A new click listener is set on each bind, so a recycled row reports the URL of the item
        // it was last bound to.
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResultClicked(item.getUrl());
            }
        });
    }
}
