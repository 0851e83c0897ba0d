package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import resources.Attrs;
import resources.Ids;
import resources.Layouts;
import app.content.ResourceUtils;
import app.content.Theme;

public class BottomBarView extends RelativeLayout {

    private View divider;

    private LinearLayout tabContainer;

    public BottomBarView(Context context, AttributeSet attrs) {

        super(context, attrs);

        initView();
    }

    /**
     * The layout is inflated into this view, so the tab container and divider are children of it.
     */
    private void initView() {

        View rootView = LayoutInflater.from(getContext())
            .inflate(Layouts.bottomBar, this, true);

        tabContainer = (LinearLayout) rootView
            .findViewById(Ids.tabContainer);
        divider = rootView.findViewById(Ids.divider);
    }

    /**
     * Remove a tab from the bottom bar.
     *
     * @param tabIndex The tag of the tab that should be removed.
     */
    public void removeTab(Object tabIndex) {
        // Tabs are found by tag; an unknown tag leaves the bar unchanged.
        View tab = tabContainer.findViewWithTag(tabIndex);

        if (tab == null) {
            //tab was not found, return
            return;
        }

        tabContainer.removeView(tab);
    }

    /**
     * Applies the current theme to the bottom bar.
     */
    public void applyTheme() {

        // set the divider background.
        Drawable bg = Theme.DrawableLookup
            .ofResource(Attrs.dividerBackground)
            .build();

        ResourceUtils.setBackground(divider, bg);

        // set the tab bar background.
        bg = Theme.DrawableLookup
            .ofResource(Attrs.tabBarBackground)
            .build();

        ResourceUtils.setBackground(tabContainer, bg);
    }

    /**
     * This does not change the bar's own visibility; it only shows or hides the container and
     * divider. They are shown only when VISIBLE is requested and at least one tab exists, so an
     * empty bar stays GONE.
     */
    @Override
    public void setVisibility(int visibility) {

        if (visibility == VISIBLE && tabContainer.getChildCount() > 0) {
            tabContainer.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        } else {
            tabContainer.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
    }

    /**
     * Add a tab with the layout params.
     *
     * @param tabView The tab view to be added.
     * @param layoutParams The layout parameters.
     */
    public void addTab(View tabView,
        LinearLayout.LayoutParams layoutParams) {
        // Adding tabs does not update the bar's visibility; setVisibility must be called again.
        tabContainer.addView(tabView, layoutParams);
    }

    /**
     * Removes all the tabs in the bottom bar.
     */
    public void removeAllTabs() {

        tabContainer.removeAllViews();
    }
}
