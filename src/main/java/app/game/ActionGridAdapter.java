/*
 * Shows a list of TicketOption entries in a RecyclerView, each as an icon, a title and an optional
 * limit line, and passes taps to the one registered listener. Text colors are resolved from the
 * theme once per adapter and handed to every view holder. When the footer flag is set, one extra
 * blank, invisible cell is counted after the real entries. getItemCount, isFooter and getItem all
 * read that flag, so the last position never indexes past the list.
 */
package app.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;

import java.util.ArrayList;

import app.content.Theme;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.ViewUtil;

public class ActionGridAdapter extends RecyclerView.Adapter<ActionGridAdapter.ActionViewHolder> {

    public interface OnActionClickListener {
        void onClick(TicketOption action);
    }

    /**
     * Keeps the three child views of one grid cell and applies the shared colors once, when the
     * holder is created, so binding only sets content.
     */
    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView subtitleView;
        public TextView titleView;
        public ImageView iconView;

        public ActionViewHolder(View itemView, ActionColors colors) {
            super(itemView);

            root = itemView;

            subtitleView = itemView.findViewById(ViewIds.actionSubTitle);
            titleView = itemView.findViewById(ViewIds.actionTitle);
            iconView = itemView.findViewById(ViewIds.actionIcon);

            titleView.setTextColor(colors.primaryTextColor);
            subtitleView.setTextColor(colors.secondaryTextColor);
            subtitleView.setBackgroundColor(colors.backgroundColor);
        }

        private void bind(TicketOption action) {
            String url = action.getImageUrl();
            ImageUtil.ImageViewRequest.forUrl(iconView, url)
                    .setPlaceholderStyle(ViewUtil.PlaceholderType.GENERIC)
                    .load();
            titleView.setText(action.getLabel());

            String text = action.getLimitText();

            // An empty limit text hides the subtitle with GONE, so the cell does not show an empty
            // bar in the subtitle background color.
            if (AppUtils.isNotEmpty(text)) {
                subtitleView.setText(text);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolved from the application context in the adapter's constructor, not once per cell.
     */
    private static class ActionColors {
        final int primaryTextColor;
        final int secondaryTextColor;
        final int backgroundColor;

        private ActionColors(Context context) {
            primaryTextColor = Theme.ColorLookup.of(context).withResId(ResourceIds.titleTextColor).resolveColor();
            secondaryTextColor = Theme.ColorLookup.of(context).withResId(ResourceIds.subtitleTextColor).resolveColor();
            backgroundColor = Theme.ColorLookup.of(context).withResId(ResourceIds.subtitleBackgroundColor).resolveColor();
        }
    }

    private OnActionClickListener listener;
    private ArrayList<TicketOption> actions;
    private boolean showFooter = false;
    private final ActionColors colors;

    public ActionGridAdapter(ArrayList<TicketOption> actions) {
        this.colors = new ActionColors(Controller.getAppContext());
        this.actions = actions;
    }

    public void setActions(ArrayList<TicketOption> actions) {
        this.actions = actions;
        notifyDataSetChanged();
    }

    /**
     * A tap is dropped while no listener is set; the view argument is not used.
     */
    private void onActionClicked(TicketOption action, View view) {
        if (listener != null) {
            listener.onClick(action);
        }
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup container, int type) {
        View view = LayoutInflater.from(container.getContext()).inflate(LayoutIds.action_item, container, false);
        return new ActionViewHolder(view, colors);
    }

    @Override
    public void onBindViewHolder(ActionGridAdapter.ActionViewHolder holder, int position) {
        // The footer keeps its place in the grid but is made INVISIBLE, and it is neither bound
        // nor given a click listener.
        if (isFooter(position)) {
            holder.root.setVisibility(View.INVISIBLE);
        } else {
            final TicketOption action = (TicketOption) getItem(position);
            holder.bind(action);

            holder.root.setVisibility(View.VISIBLE);
            // The listener is set on every bind because holders are reused across positions;
            // capturing action here ties the tap to the entry now shown.
            holder.root.setOnClickListener(view -> onActionClicked(action, view));
        }
    }

    @Override
    public int getItemCount() {
        // Example: with 5 actions and the footer on, the count is 6 and position 5 is the footer.
        if (showFooter) {
            return actions.size() + 1;
        } else {
            return actions.size();
        }
    }

    public boolean isFooter(int position) {
        // Depends on getItemCount, so the footer is always the last position and only exists while
        // showFooter is true.
        return showFooter && position == getItemCount() - 1;
    }

    public Object getItem(int position) {
        if (isFooter(position)) {
            // The footer has no backing entry, so a blank TicketOption is returned;
            // onBindViewHolder checks isFooter first and never binds it.
            return new TicketOption();
        } else {
            return actions.get(position);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    public void setShowFooter(boolean showFooter) {
        // No notify call is made here, so a change only shows after the next data-set change;
        // ActionsFragment sets it before attaching the adapter.
        this.showFooter = showFooter;
    }
}
