package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Mixes getters and setters. The text and icon setters take int values, while getTitle returns a
 * String.
 */
public interface ItemStyle {
    /** Returns position. */
    int getPosition();

    /** Sets text. */
    void setTextRes(final int title);

    /** Text for position. */
    String getTitle();

    /** Sets image resource. **/
    void setIconRes(final int value);

    /** Returns image resource. **/
    int getIconRes();

    /** Returns icon for position. */
    Drawable getIcon();

    /** Returns the background of the item. */
    Drawable getBackground();

    /** Returns text color. */
    int getTextColor();

    /** Returns whether the item is visible in the given context. */
    boolean isVisibleIn(Context context);

    /** Returns true if item is checked. */
    boolean isChecked();
    
    /**
     * Separate from setSubtitle, which takes a String.
     */
    void setSubtitleRes(int subtitleRes);

    /** Returns subtitle for given position. */
    String getSubtitleFor(Context context);
    
    /**
     * getSubtitleFor needs a Context to produce the subtitle text.
     */
    void setSubtitle(String subtitle);
    
    /** Sets the tag of this item. */
    void setTag(final String tag);

    /** Returns click listener. **/
    View.OnClickListener createClickListener(androidx.fragment.app.FragmentActivity fragmentManager);

    /** Sets the selected state of the item. */
    void setSelected(boolean selected);

    /** Returns badge count. **/
    int getBadgeCount();


}
