// Stand-in for RecyclerViewFastScroller's vertical fast scroller (xyz.danoz; not served): the members
// MEGEventListFragment calls. It follows the list's scrolling and tells its section indicator where the
// list stands and the section (from the adapter's SectionIndexer) of the first visible row.
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.SectionIndicator;

/**
 * Unlike the library's scroller, this one draws no bar or handle and takes no touch input, so
 * dragging cannot scroll the list; it only passes scroll progress and sections to the indicator.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {
    private RecyclerView recyclerView;
    private SectionIndicator<Object> sectionIndicator;
    private float progress;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
            int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
            moveHandleToPosition(range > 0 ? (float) list.computeVerticalScrollOffset() / range : 0f);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @SuppressWarnings("unchecked")
    public void setSectionIndicator(SectionIndicator<?> sectionIndicator) {
        this.sectionIndicator = (SectionIndicator<Object>) sectionIndicator;
    }

    public float getProgress() {
        return progress;
    }

    /** Moves the handle to the given progress (0 top, 1 bottom) and updates the section indicator. */
    public void moveHandleToPosition(float progress) {
        this.progress = progress;
        if (sectionIndicator == null || recyclerView == null) return;
        sectionIndicator.setProgress(progress);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
        if (adapter instanceof SectionIndexer && layout instanceof LinearLayoutManager) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            Object[] sections = indexer.getSections();
            int position = Math.max(0, ((LinearLayoutManager) layout).findFirstVisibleItemPosition());
            int section = indexer.getSectionForPosition(position);
            if (section >= 0 && section < sections.length) {
                sectionIndicator.setSection(sections[section]);
            }
        }
    }
}
