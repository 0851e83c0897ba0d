/*
 * Builds one tab view per adapter page inside a horizontal LinearLayout that fills the scroll
 * view, and keeps the tab of the pager's current page selected. setViewPager adds a page listener
 * that selects a tab on onPageSelected and forwards every callback to the delegate, then rebuilds
 * the tabs from the adapter. onDraw paints a full-width underline, the indicator under the
 * selected tab and thin dividers between tabs. Text and tab settings reach only tabs built after
 * they are set, while the colour and height setters redraw at once.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The row of tabs over a ViewPager: one tab per page (its page title), the current one selected
 * and underlined by the indicator; a tap on a tab shows its page. Page changes are passed on to
 * the listener given with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    protected ViewPager pager;
    /**
     * Index of the tab that onDraw marks with the indicator; only select changes it.
     */
    protected int selectedPosition;

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    /**
     * Read on each page callback, so it can be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener delegate;
    /**
     * When true, tabs get width 0 and weight 1 and so share the width equally; otherwise each tab
     * is as wide as its text plus padding.
     */
    private boolean shouldExpand;
    private boolean allCaps = true;
    private ColorStateList textColor;
    /**
     * A pixel size, applied with COMPLEX_UNIT_PX rather than sp.
     */
    private int textSize = 14;
    private int textStyle = Typeface.BOLD;
    private int indicatorColor = 0xFF666666;
    /**
     * The heights are in pixels, measured up from the bottom edge in onDraw.
     */
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int tabPadding = 24;
    private int tabBackgroundRes;
    private Drawable tabBackgroundDrawable;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to at least the strip's width, so that equal-width tabs and
        // the underline span the whole strip.
        setFillViewport(true);
        // Without this, the scroll view would skip onDraw and no underline, indicator or dividers
        // would appear.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The listener is added rather than set, so other listeners on the pager keep receiving
        // callbacks.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The tab is selected before the callback is forwarded, so the delegate sees the
                // strip already updated.
                select(position);
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds tabs for the adapter the pager has now; a later adapter change needs another call
        // to notifyDataSetChanged.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Clearing first keeps repeated calls from duplicating tabs; with no pager or no adapter
        // the strip ends up empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = createTabView(i);
            tab.setFocusable(true);
            // Each listener captures its own final position, so a tap on tab 2 always shows page
            // 2.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            if (tabBackgroundDrawable != null) {
                // Each tab gets its own mutated copy of the drawable, so one tab's pressed or
                // selected state does not show on the others. A drawable wins over a resource id.
                tab.setBackground(tabBackgroundDrawable.getConstantState().newDrawable().mutate());
            } else if (tabBackgroundRes != 0) {
                tab.setBackgroundResource(tabBackgroundRes);
            }
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the tab of the current page, or tab 0 when there is no pager.
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    /** The view of one tab: its page title. */
    protected View createTabView(int position) {
        TextView tab = new TextView(getContext());
        // Reads the title from the adapter, so this method runs only while the pager and its
        // adapter are set, as they are inside notifyDataSetChanged.
        CharSequence title = pager.getAdapter().getPageTitle(position);
        tab.setText(title);
        tab.setAllCaps(allCaps);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A null typeface with a style picks the default font family in that style, which is bold
        // unless setTextStyle changed it.
        tab.setTypeface(null, textStyle);
        if (textColor != null) {
            tab.setTextColor(textColor);
        }
        return tab;
    }

    private void select(int position) {
        selectedPosition = position;
        // Exactly one tab ends up selected, and that drives selected-state text colours and
        // backgrounds. A position past the last tab selects none.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        // getChildAt returns null for an index outside the tabs, for example before any tabs are
        // built, and then no indicator is drawn.
        View tab = tabsContainer.getChildAt(selectedPosition);
        if (tab != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
        paint.setColor(dividerColor);
        // The loop starts at 1, drawing each divider as a 1 px line on a tab's left edge over the
        // middle half of the height. A strip of 3 tabs therefore gets 2 dividers, each running
        // from height/4 to 3*height/4.
        for (int i = 1; i < tabsContainer.getChildCount(); i++) {
            View divider = tabsContainer.getChildAt(i);
            canvas.drawRect(divider.getLeft(), height / 4f, divider.getLeft() + 1, height * 3 / 4f, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Rebuilds at once so that existing tabs get the new layout params.
        notifyDataSetChanged();
    }

    /**
     * This setter, like the other text and tab setters, only stores the value; tabs already built
     * show it after notifyDataSetChanged.
     */
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
    }

    public void setTextStyle(int typefaceStyle) {
        this.textStyle = typefaceStyle;
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        this.indicatorHeight = heightPx;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        this.underlineHeight = heightPx;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        // Takes a colour resource id, not a colour, and resolves it now against the view's
        // context.
        this.dividerColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundRes = resId;
    }

    /**
     * notifyDataSetChanged copies the drawable for each tab through its constant state.
     */
    public void setTabBackgroundStateListDrawable(Drawable drawable) {
        this.tabBackgroundDrawable = drawable;
    }
}
