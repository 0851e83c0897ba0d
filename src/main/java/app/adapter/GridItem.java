package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * One tile of the profile grid (app.adapter2.ItemGridAdapter): a color tile or a profile tile,
 * its span, look and click.
 */
public interface GridItem {
    boolean isColorItem();

    int getSpanSize();

    int getMinHeightDp();

    Drawable getBackground();

    /** Null when the tile is not clickable. */
    View.OnClickListener getOnClickListener(FragmentActivity host);

    String getTitle();

    int getTitleColor();

    int getIconResId();

    Drawable getIconDrawable();

    String getName();
}
