/*
 * bind converts the item's minimum height from dp to pixels and takes the background, listener,
 * title, title color and icon from the item. The title doubles as its accessibility description.
 * An icon drawable wins over an icon resource id, and with neither the icon view is hidden.
 * Because holders are reused, each bind first makes the icon visible again. unbind removes the
 * listener, so a recycled tile does not keep the previous item's action.
 */
package ui.profile;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GridItem;
import app.content.ResourceUtils;
import resources.R;
import app.util.AppUtils;
import app.util.Logger;

/**
 * Base tile. It sets height, background, click behaviour, title and icon from an GridItem.
 */
public class ProfileTileViewHolder extends RecyclerView.ViewHolder {

    private final ImageView iconView;
    private final TextView titleView;
    private final FragmentActivity fragment;

    public static final int TILE_LAYOUT = R.layout.loy_item_profile_tile;

    public ProfileTileViewHolder(FragmentActivity fragment, View view) {
        super(view);

        this.fragment = fragment;
        this.titleView = view.findViewById(R.id.title);
        this.iconView = view.findViewById(R.id.icon);
    }

    public void bind(GridItem f) {
        this.itemView.setMinimumHeight(AppUtils.dpToPx(f.getMinHeightDp()));

        // set background
        ResourceUtils.setBackground(this.itemView, f.getBackground());

        final View.OnClickListener onClick = f.getOnClickListener(this.fragment);
        this.itemView.setOnClickListener(f.getOnClickListener(this.fragment));

        // no click?
        if (onClick == null) {
            // setOnClickListener makes the view clickable even when given null, so a tile without
            // an action is explicitly made non-clickable.
            this.itemView.setClickable(false);
        }

        // set title and a11y caption
        final String title = f.getTitle();
        this.titleView.setText(title);
        this.titleView.setContentDescription(title);
        this.titleView.setTextColor(f.getTitleColor());

        final int resourceId = f.getIconResId();
        final Drawable image = f.getIconDrawable();

        this.iconView.setVisibility(View.VISIBLE);
        if (image != null) {
            // Errors from the image view are logged, not thrown, so one bad icon does not stop the
            // rest of the binding.
            try {
                this.iconView.setImageDrawable(image);
            } catch (Exception ex) {
                Logger.logError("ProfileTileViewHolder", "Weird image view error", ex);
            }
        } else if (resourceId != 0) {
            try {
                this.iconView.setImageResource(resourceId);
            } catch (Exception ex) {
                Logger.logError("ProfileTileViewHolder", "Weird image view error", ex);
            }
        }
        else {
            // Hidden until a later bind supplies an icon.
            this.iconView.setVisibility(View.GONE);
        }
    }

    public void unbind() {
        this.itemView.setOnClickListener(null);
        // Clearing the listener alone would leave the view clickable, for the same reason as in
        // bind.
        this.itemView.setClickable(false);
    }
}
