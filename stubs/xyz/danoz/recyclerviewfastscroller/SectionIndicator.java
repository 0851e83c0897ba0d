// Stand-in for RecyclerViewFastScroller's section indicator type (xyz.danoz; not served): what
// MEGEventListFragment's fast scroller hands the current section to.
package xyz.danoz.recyclerviewfastscroller;

public interface SectionIndicator<T> {
    /** Where the list stands, from 0 (top) to 1 (bottom). */
    void setProgress(float progress);

    void setSection(T section);
}
