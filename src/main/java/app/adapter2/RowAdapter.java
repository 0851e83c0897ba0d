/*
 * Shows a list of Role items in a RecyclerView, one text row each, inflated from
 * ProfileTextViewHolder's text layout and filled by the holder's bind.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import session.Role;

import ui.profile.ProfileTextViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable list adapter, which is not associated with
 * any source other than building {@link ProfileTextViewHolder}.
 *
 */

public class RowAdapter extends RecyclerView.Adapter<ProfileTextViewHolder> {
    /**
     * Replaced as a whole by setItems: the given list is stored rather than copied, and a full
     * change notification follows.
     */
    private List<Role> items = new ArrayList<>();

    public void setItems(List<Role> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView adds the view itself.
     */
    private View inflateRow(ViewGroup parent, int resId) {
        return LayoutInflater.from(parent.getContext())
                .inflate(resId, parent, false);
    }

    @Override
    public void onBindViewHolder(final ProfileTextViewHolder holder, int position) {

        holder.bind(items.get(position));
    }

    @Override
    public ProfileTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProfileTextViewHolder holder = new ProfileTextViewHolder(inflateRow(parent, ProfileTextViewHolder.TEXT_LAYOUT));
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
