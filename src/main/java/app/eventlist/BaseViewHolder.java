/*
 * Common holder type, so the adapter can return header and event holders alike.
 */
package app.eventlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseViewHolder(View itemView) {
        super(itemView);
    }
}
