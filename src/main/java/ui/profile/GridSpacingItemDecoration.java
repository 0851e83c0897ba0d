/*
 * Spaces grid cells so every gap has the same width. For each child it gets the column index, span
 * width and row index, then splits the spacing between left and right. These come from the
 * GridLayoutManager's SpanSizeLookup when one is used, or assume single-span items otherwise. The
 * first row also gets top spacing. With includeEdge, the first item sits flush with only bottom
 * spacing.
 */
package ui.profile;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        final int position = parent.getChildAdapterPosition(view);

        final RecyclerView.LayoutManager lm = parent.getLayoutManager();

        int spanIndex = position % spanCount;
        int spanSize = 1;
        int groupIndex = (int) Math.floor((position/spanCount));

        // With a GridLayoutManager, wide items get their real span; e.g. an item spanning 2 of 3
        // columns from index 0 gets right = 2*spacing/3.
        if(lm instanceof GridLayoutManager) {
            final GridLayoutManager gm = (GridLayoutManager) lm;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gm.getSpanSizeLookup();

            spanSize = spanSizeLookup.getSpanSize(position);
            spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
            groupIndex = spanSizeLookup.getSpanGroupIndex(position, spanCount);
        }

        if (position == 0 && includeEdge) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = spacing;
        } else {
            // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column
            // 1 gets 20 and 20, and column 2 gets 10 and 30, so each inner gap is 10+20 = 30 and
            // both outer edges are 30.
            outRect.left = spacing - (spanIndex * spacing / spanCount);
            outRect.right = (spanIndex + spanSize) * spacing / spanCount;

            if (groupIndex == 0) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
