/*
 * Scroll listener that slides a header view, a footer view or both up and down as a list scrolls.
 * Each scroll event becomes a pixel delta that is added to clamped translation values. The target
 * chosen at construction decides which branch of onScroll runs. onScroll estimates an absolute
 * scroll offset from the first visible child and compares it with the offset saved on the previous
 * call to get the delta. It then applies the delta and saves the new offset. When a view's
 * computed shown state flips, onVisibilityChanged is called, which subclasses can override.
 */
package com.selbero.azimov.view;

import android.view.View;
import android.widget.AbsListView;

import java.util.HashMap;
import java.util.Map;

/**
 * View that moves header and footer sections in a list view.
 *
 */
public class AdHeaderView implements AbsListView.OnScrollListener {

    /**
     * Type of object to scroll.
     */
    public static enum ScrollTarget {
        HEADER, FOOTER, BOTH
    }

    // Scroll target
    private ScrollTarget target;

    // Header view
    private long scrollOffset = 0;
    private View headerView;
    /**
     * Current vertical translation of the header view; onScroll adds each delta to it before
     * clamping.
     */
    private long headerTranslation = 0;
    private int headerHeight;
    /**
     * Last reported header visibility, compared against the freshly computed state so that
     * onVisibilityChanged fires only on a change.
     */
    private boolean headerShown = false;

    // Footer view
    private View footerView;
    /**
     * Footer translation stored with the opposite sign to what is applied, so a negative value
     * here moves the footer down.
     */
    private long footerTranslation = 0;
    private int footerHeight;
    private boolean footerShown = false;
    /**
     * Height of the first visible child on the previous onScroll call; when it changes, that
     * call's delta is forced to zero.
     */
    private int lastChildHeight = 0;

    private Map<Integer, Integer> childHeights = new HashMap<Integer, Integer>();

    /**
     * Constructor.
     */
    public AdHeaderView(final ScrollTarget target, final View headerView, final int headerHeight, final View footerView, final int footerHeight) {
        // Stores the views and heights that onScroll moves and marks them shown, so the first
        // callback fires only when onScroll computes a hidden state.
        this.target = target;
        switch (target) {
            case HEADER:
                this.headerView = headerView;
                this.headerHeight = headerHeight;
                this.headerShown = true;
                break;
            case FOOTER:
                this.footerView = footerView;
                this.footerHeight = footerHeight;
                this.footerShown = true;
            case BOTH:
                this.headerView = headerView;
                this.headerHeight = headerHeight;
                this.headerShown = true;
                this.footerView = footerView;
                this.footerHeight = footerHeight;
                this.footerShown = true;
                break;
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int i) {
        // NO-OP
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleCellIndex, final int visibleCellCount, final int totalCellCount) {
        int top = 0;

        long currentScrollOffset;
        View firstCell = view.getChildAt(0);
        if (firstCell != null) {
            top = firstCell.getTop();

            // Estimates the absolute offset as the rows above times the first row's height, plus
            // how far that row is scrolled off the top; the height is floored at 1. Example: index
            // 3, height 100, top -40 gives 40 + 2*100 = 240.
            currentScrollOffset = -(top) + (firstVisibleCellIndex - 1) * ((firstCell.getHeight() < 1) ? 1 : firstCell.getHeight());

            // When the first row's height differs from the last call's, the saved offset is reset
            // to the new estimate, so the delta is zero instead of a jump caused by mixing two row
            // heights.
            if (lastChildHeight - firstCell.getHeight() != 0) {
                scrollOffset = (int) currentScrollOffset;
            }

            lastChildHeight = firstCell.getHeight();
        } else {
            // With no children there is nothing to measure, so the offset is taken as 0.
            currentScrollOffset = 0;
        }

        // A positive delta means the estimated offset shrank; for example, saved 240 and current
        // 200 give dY = 40.
        long dY = (scrollOffset - (int) currentScrollOffset);
        switch (target) {
            case HEADER:
                if (dY < 0) {
                    // Scrolling down adds the negative delta, with headerHeight as the floor.
                    headerTranslation = Math.max(headerTranslation + dY, headerHeight);
                } else if (dY > 0) {
                    headerTranslation = Math.min(Math.max(headerTranslation + dY, headerHeight), 0);
                } else {
                    // A zero delta leaves the header untouched and returns before the offset and
                    // visibility updates below.
                    return;
                }
                headerView.setTranslationY(headerTranslation);
                break;
            case FOOTER:
                if (dY <= 0) {
                    // The footer treats a zero delta like scrolling down. With height 50, a
                    // translation of 0 and dY -30 gives -30, and a later -60 is held at -50.
                    footerTranslation = Math.max(footerTranslation + dY, -footerHeight);
                } else {
                    footerTranslation = Math.min(Math.max(footerTranslation + dY, -footerHeight), 0);
                }
                // The stored value is negated when applied, so a footer translation of -50 pushes
                // the footer 50 pixels down.
                footerView.setTranslationY(-footerTranslation);
                break;
            case BOTH:
                if (dY <= 0) {
                    // Scrolling down
                    headerTranslation = Math.max(headerTranslation + dY, headerHeight);
                    footerTranslation = Math.max(footerTranslation + dY, -footerHeight);
                } else {
                    // Scrolling up
                    headerTranslation = Math.min(Math.max(headerTranslation + dY, headerHeight), 0);
                    footerTranslation = Math.min(Math.max(footerTranslation + dY, -footerHeight), 0);
                }
                headerView.setTranslationY(headerTranslation);
                footerView.setTranslationY(-footerTranslation);
                break;
        }

        // Saved after the translations so the next call's delta is measured from this position.
        scrollOffset = (int) currentScrollOffset;

        // header visibility changes
        if (target == ScrollTarget.HEADER || target == ScrollTarget.BOTH) {
            // The header counts as shown while its translation is above headerHeight; the callback
            // fires only when this state flips.
            final boolean isHeaderShown = (headerTranslation > headerHeight);
            if (isHeaderShown != headerShown) {
                headerShown = isHeaderShown;
                onVisibilityChanged(ScrollTarget.HEADER, headerShown);
            }
        }

        // footer visibility changes
        if (target == ScrollTarget.FOOTER || target == ScrollTarget.BOTH) {
            // The footer counts as shown while it is pushed down by less than its full height. For
            // example, -30 with height 50 gives 30 < 50, so it is shown; at -50 it is hidden.
            final boolean isFooterShown = (-footerTranslation < footerHeight);
            if (isFooterShown != footerShown) {
                footerShown = isFooterShown;
                onVisibilityChanged(ScrollTarget.FOOTER, footerShown);
            }
        }
    }

    /**
     * Called when the visibility changes.
     */
    public void onVisibilityChanged(final ScrollTarget target, final boolean shown) {

    }

}
