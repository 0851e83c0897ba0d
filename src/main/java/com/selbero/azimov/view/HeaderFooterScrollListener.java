/*
 * Hides and shows a list's header and footer according to which way the first visible row moves.
 * onScroll compares the new first visible position with the one it saw last. When the position
 * grows, it slides the chosen views out by their given heights; when it shrinks, it slides them
 * back to zero translation. Each move is reported through onVisibilityChanged, which subclasses
 * override. The last seen position is the only state, and every list the listener is set on shares
 * it.
 */
package com.selbero.azimov.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Slides a header and/or a footer view out of sight while the list scrolls on, and back in when it
 * scrolls back.
 */
public class HeaderFooterScrollListener implements AbsListView.OnScrollListener {
    public enum Position { HEADER, FOOTER, BOTH }

    private final Position position;
    private final View header;
    private final int headerHeight;
    private final View footer;
    private final int footerHeight;
    /**
     * Starts at 0, so the first scroll that reports a later first row hides the views.
     */
    private int lastFirstVisible;

    public HeaderFooterScrollListener(Position position, View header, int headerHeight, View footer, int footerHeight) {
        this.position = position;
        this.header = header;
        this.headerHeight = headerHeight;
        this.footer = footer;
        this.footerHeight = footerHeight;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only changes of the first visible row count, so scrolling within one row or a repeated
        // call with the same position leaves the views as they are.
        if (firstVisibleItem == lastFirstVisible) {
            return;
        }
        // Moving from row 3 to row 5 hides the views: the header goes to -headerHeight and the
        // footer to +footerHeight. Moving from row 5 to row 2 brings both back to 0.
        boolean hide = firstVisibleItem > lastFirstVisible;
        lastFirstVisible = firstVisibleItem;
        // FOOTER mode leaves the header alone and HEADER mode leaves the footer alone, while BOTH
        // passes both checks.
        if (header != null && position != Position.FOOTER) {
            header.animate().translationY(hide ? -headerHeight : 0);
            onVisibilityChanged(Position.HEADER, !hide);
        }
        if (footer != null && position != Position.HEADER) {
            footer.animate().translationY(hide ? footerHeight : 0);
            onVisibilityChanged(Position.FOOTER, !hide);
        }
    }

    /** Called when the header or the footer slides out of sight (visible false) or back in. */
    public void onVisibilityChanged(Position target, boolean visible) {
    }
}
