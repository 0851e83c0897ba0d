/*
 * Binds a grid tile whose icon background gets a theme tint and whose title gets its own theme
 * color, on top of the base tile binding in ProfileTileViewHolder. bind runs the base binding
 * first, keeps the item as an IconProvider, sets the icon and then calls refreshText. unbind
 * clears the stored item, so refreshText does nothing until the next bind.
 */
package ui.profile;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;

import app.adapter.GridItem;
import app.content.Theme;
import app.menu.IconProvider;
import resources.R;

public class ColorTileViewHolder extends ProfileTileViewHolder {

    private final ImageView iconView2;
    private final TextView titleView2;

    public static final int ITEM_LAYOUT = R.layout.loy_item_profile_color_tile;

    private IconProvider item;

    public ColorTileViewHolder(FragmentActivity fragment, View view) {
        super(fragment, view);

        titleView2 = view.findViewById(R.id.color_tile_title);
        iconView2 = view.findViewById(R.id.color_tile_icon);
    }

    @Override
    public void bind(GridItem f) {
        super.bind(f);
        // The cast expects every GridItem bound here to also implement IconProvider; any other
        // item throws ClassCastException.
        item = (IconProvider) f;

        // get icon and give it some color
        iconView2.setImageDrawable(item.getIcon());

        final Drawable background = iconView2.getBackground();
        // Only a GradientDrawable can be recolored in place this way; any other background keeps
        // its own color.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(
                    Theme.getColor(Controller.getAppContext(), R.color.FA0)
            );
        }

        refreshText();
    }

    @Override
    public void unbind() {
        super.unbind();
        item = null;
    }

    public void refreshText() {
        if(item != null) {
            titleView2.setText(item.getTitle());
            titleView2.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.FB0));
        }
    }
}
