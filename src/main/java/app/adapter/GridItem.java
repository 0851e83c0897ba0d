/*
 * The read side (span, height, background, icon, title, click) is what the grid draws from; the
 * set side configures a tile. Both a resource id and a drawable can supply the icon. MenuItem
 * implements every set method by forwarding it to its own setters.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * One tile of the profile grid (app.adapter2.ItemGridAdapter): a color tile or a profile tile,
 * its span, look and click.
 */
public interface GridItem {
    boolean isColorItem();

    /**
     * The number of grid columns the tile occupies.
     */
    int getSpanSize();

    /**
     * In dp; a value of 0 sets no minimum.
     */
    int getMinHeightDp();

    Drawable getBackground();

    /** Null when the tile is not clickable. */
    View.OnClickListener getOnClickListener(FragmentActivity host);

    String getTitle();

    int getTitleColor();

    int getIconResId();

    Drawable getIconDrawable();

    String getName();

    /** How the profile tiles set a tile up (ProfileTileFactory); MenuItem gives them to its menu items. */
    void setBackground(String drawableName);

    void setThumbnail(String iconName);

    void setTitleColor(Integer color);

    void setNeedsLogin(boolean needsLogin);

    boolean isAvailable(Context context);

    void setHeight(int height);

    void setColumnSpan(int columnSpan);
}
