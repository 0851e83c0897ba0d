/*
 * Heading row that inflates a title layout into itself and styles it from theme lookups keyed by
 * an optional prefix and name. setContent uses the same prefix and suffix pair for each lookup and
 * applies the results to the title text and accent views. It covers the background, accent colour,
 * accent height, caps, typeface style, text colour, gravity, text size and line limit. The padding
 * and margin setters change views that initViews inflated, so initViews has to run first, which
 * the constructor does.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.content.ResourceUtils;
import app.content.Theme;
import app.resources.DimenIds;
import app.resources.IntegerResources;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

/**
 * Row view used for headings.
 *
 */
public class TitleRowView extends LinearLayout {

    /**
     * Root view
     */
    private View rootView;

    /**
     * Title text
     */
    private TextView titleView;

    /**
     * Accent view.
     */
    private View accentView;

    /**
     * Constructor.
     */
    public TitleRowView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Init views.
     */
    private void initViews() {

        // Inflate view
        LayoutInflater inf = LayoutInflater.from(getContext());
        this.setOrientation(LinearLayout.VERTICAL);

        // get row view.
        rootView = inf.inflate(ResourceIds.titleRow, this, true);
        titleView = (TextView) rootView.findViewById(ResourceIds2.title);
        accentView = rootView.findViewById(ResourceIds2.accent);

        // the row itself is not clickable or focusable
        rootView.setClickable(false);
        // Neither clickable nor focusable, so taps and focus pass through the heading.
        rootView.setFocusable(false);
    }


    /**
     * Set the theme content.
     */
    public void setContent(String prefix, String name) {

        // A null prefix or name becomes an empty string, so every lookup below gets non-null
        // parts.
        String pre = "", suff = "";
        if (null != prefix) {
            pre = prefix;
        }

        if (null != name) {
            suff = name;
        }

        // Set background
        Context ctx = getContext();
        // Each lookup below combines the same prefix and suffix with a different resource id.
        ResourceUtils.setBackground(rootView, Theme.DrawableLookup.of(ctx)
                .withPrefix(pre)
                .withResId(ResourceIdsTwo.accentDrawable)
                .withSuffix(suff).build());
        // Get accent color
        Integer accentColor = Theme.ColorLookup.of(ctx).withPrefix(pre)
                .withResId(ResourceIdsOne.accentColor)
                .withSuffix(suff).resolve();
        // A colour lookup can return null, in which case the view keeps its current colour.
        if (accentColor != null)
            accentView.setBackgroundColor(accentColor);

        // Height
        accentView.getLayoutParams().height = Theme.DimenLookup.of(ctx).withPrefix(pre)
                .withResId(DimenIds.height)
                .withSuffix(suff).resolveFloat().intValue();

        // text all caps
        Integer allCaps = Theme.DimenLookup.of(ctx).withPrefix(pre)
                .withResId(IntegerResources.allCaps).withSuffix(suff).resolveInteger();
        // Only a value of 1 turns caps on; other values leave the current setting.
        if (allCaps == 1) {
            titleView.setAllCaps(true);
        }

        // Text Style
        Integer textStyle = Theme.DimenLookup.of(ctx).withPrefix(pre)
                .withResId(IntegerResources.textStyle).withSuffix(suff).resolveInteger();
        // The resolved integer is applied as a typeface style; with a null typeface, Android uses
        // the default family in that style.
        titleView.setTypeface(null, textStyle);

        // Text color
        Integer textColor = Theme.ColorLookup.of(ctx).withPrefix(pre)
                .withResId(ResourceIdsOne.titleColor)
                .withSuffix(suff).resolve();
        if (textColor != null)
            titleView.setTextColor(textColor);

        // text gravity
        titleView.setGravity(Theme.DimenLookup.of(ctx).withPrefix(pre)
                .withResId(IntegerResources.gravity).withSuffix(suff).resolveInteger());

        // text size
        float textSize = Theme.DimenLookup.of(ctx).withPrefix(pre)
                .withResId(DimenIds.textSize).withSuffix(suff).resolvePixelSize();
        titleView.setTextSize(textSize);


        // Max lines
        int maxLines = Theme.DimenLookup.of(ctx).withPrefix(pre)
                .withResId(IntegerResources.maxLines).withSuffix(suff).resolveInteger();
        // A negative limit means no limit; for example, -1 becomes Integer.MAX_VALUE.
        if (maxLines < 0) maxLines = Integer.MAX_VALUE;
        titleView.setMaxLines(maxLines);

    }

    /**
     * Set the side padding to use
     */
    public void setSidePadding(int sidePadding) {
        // Only the left and right padding change, while the top and bottom are kept.
        rootView.setPadding(sidePadding,
                rootView.getPaddingTop(),
                sidePadding,
                rootView.getPaddingBottom());
    }

    /**
     * Set the top margin
     */
    public void setTopMargin(int margin) {
        // The margin is set only when the title's layout params are LinearLayout params, and
        // otherwise the call does nothing. The params object is changed in place, so the new
        // margin takes effect at the next layout pass.
        if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            p.topMargin = margin;
        }
    }

    /**
     * Set the title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
