/*
 * Makes every menu entry usable as a grid tile. The GridItem methods get defaults that forward to
 * the menu's own getters and setters, and the values that only tiles use are fixed, so an
 * implementer writes only the menu side.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * An entry of the menu and of the profile grid (app.menu.BaseMenuItem and its items): title, icon,
 * color, badge, order, login need and click. The grid's names for the same things are defaults.
 */
public interface MenuItem extends GridItem {
    Drawable getIconDrawable();

    int getDrawableResId();

    int getColor();

    int getSortOrder();

    void setSortOrder(int sortOrder);

    int getBadgeCount();

    void setBadgeCount(int badgeCount);

    boolean isLoginRequired();

    void setLoginRequired(boolean loginRequired);

    String getTitle();

    Drawable getDrawableFromName();

    void setColor(int color);

    void setIconName(String iconName);

    void setDrawableName(String drawableName);

    View.OnClickListener createClickListener(FragmentActivity activity);

    /** Items are shown unless they say otherwise. */
    default boolean isVisible(Context context) {
        return true;
    }

    @Override
    default void setBackground(String drawableName) {
        setDrawableName(drawableName);
    }

    @Override
    default void setThumbnail(String iconName) {
        setIconName(iconName);
    }

    @Override
    default void setTitleColor(Integer color) {
        // setColor takes an int, so a null color is unboxed and throws NullPointerException.
        setColor(color);
    }

    @Override
    default void setNeedsLogin(boolean needsLogin) {
        setLoginRequired(needsLogin);
    }

    @Override
    default boolean isAvailable(Context context) {
        // A tile is available exactly when isVisible says so.
        return isVisible(context);
    }

    @Override
    default int getIconResId() {
        return getDrawableResId();
    }

    @Override
    default int getTitleColor() {
        return getColor();
    }

    @Override
    default View.OnClickListener getOnClickListener(FragmentActivity host) {
        // The grid's click listener comes from createClickListener with the same host.
        return createClickListener(host);
    }

    @Override
    default String getName() {
        // The grid shows the title as the tile's name.
        return getTitle();
    }

    /**
     * Fixed grid values: a menu item is never a color tile, spans one column, has no minimum
     * height and has no background.
     */
    @Override
    default boolean isColorItem() {
        return false;
    }

    @Override
    default int getSpanSize() {
        return 1;
    }

    @Override
    default int getMinHeightDp() {
        return 0;
    }

    @Override
    default Drawable getBackground() {
        return null;
    }
}
