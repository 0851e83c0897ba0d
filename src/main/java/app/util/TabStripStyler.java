/*
 * Styles a PagerSlidingTabStrip from theme lookups. Colours and backgrounds are looked up with an
 * optional prefix, while sizes, caps and font use unprefixed resources. Indicator colour,
 * background colour and font are applied only when their lookups return a value, so otherwise the
 * strip keeps its own settings. Tab backgrounds are put together into a StateListDrawable for the
 * pressed, selected, empty and default states. applyDefaultTabStyle is the same call with no
 * prefix.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.content.Theme;
import app.resources.DimenIds;
import app.resources.IntegerResources;
import app.resources.ResourceIdsOne;

public class TabStripStyler {
    public static void applyTabStyle(PagerSlidingTabStrip tabStrip, String prefix) {
        // A null prefix becomes "", so the lookups use the unprefixed resources.
        prefix = prefix == null ? "" : prefix;

        Context context = Controller.getAppContext();

        // ColorStateList uses the first state set that matches, so the selected colour is listed
        // before the empty catch-all set.
        tabStrip.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[0]
                },
                new int[]{
                        Theme.ColorLookup.of(context).withResId(ResourceIdsOne.tab_text_selected).withPrefix(prefix).resolve(),
                        Theme.ColorLookup.of(context).withResId(ResourceIdsOne.tab_text).withPrefix(prefix).resolve()
                }
        ));

        tabStrip.setIndicatorHeight(Theme.DimenLookup.of(context).withResId(DimenIds.tab_indicator_height).resolveInt());
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColorResource(ResourceIdsOne.tab_divider);
        tabStrip.setTabPaddingLeftRight(Theme.DimenLookup.of(context).withResId(DimenIds.tab_padding).resolveInt());
        tabStrip.setTextSize(Theme.DimenLookup.of(context).withResId(DimenIds.tab_text_size).resolveInt());
        // All caps is on only when the integer resource equals 1.
        tabStrip.setAllCaps(Theme.DimenLookup.of(context).withResId(IntegerResources.tab_all_caps).resolveInteger() == 1);

        Integer indicatorColor = Theme.ColorLookup.of(context).withResId(ResourceIdsOne.tab_indicator).withPrefix(prefix).resolve();
        if (indicatorColor != null)
            tabStrip.setIndicatorColor(indicatorColor);

        Integer backgroundColor = Theme.ColorLookup.of(context).withResId(ResourceIdsOne.tab_background).withPrefix(prefix).resolve();
        if (backgroundColor != null)
            tabStrip.setBackgroundColor(backgroundColor);

        Integer fontStyle = Theme.DimenLookup.of(context).withResId(IntegerResources.tab_font).resolveInteger();
        if (fontStyle != null)
            tabStrip.setTextStyle(fontStyle);

        Drawable background_down = Theme.DrawableLookup.of(context).withResId(ResourceIdsOne.tab_background_pressed).withPrefix(prefix).build();
        Drawable background_selected = Theme.DrawableLookup.of(context).withResId(ResourceIdsOne.tab_background_selected).withPrefix(prefix).build();
        Drawable background_empty = Theme.DrawableLookup.of(context).withResId(ResourceIdsOne.tab_background_default).withPrefix(prefix).build();
        Drawable background = Theme.DrawableLookup.of(context).withResId(ResourceIdsOne.tab_background_default).withPrefix(prefix).build();

        // StateListDrawable also uses the first matching state. A tab that is both pressed and
        // selected shows the pressed background. The state_empty entry and the catch-all entry
        // both take the default background, each built by its own lookup call.
        StateListDrawable backgroundDrawable = new StateListDrawable();
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, background_down);
        backgroundDrawable.addState(new int[]{android.R.attr.state_selected}, background_selected);
        backgroundDrawable.addState(new int[]{android.R.attr.state_empty}, background_empty);
        backgroundDrawable.addState(new int[]{}, background);
        tabStrip.setTabBackgroundStateListDrawable(backgroundDrawable);
    }

    public static void applyDefaultTabStyle(PagerSlidingTabStrip tabStrip) {
        applyTabStyle(tabStrip, null);
    }
}
