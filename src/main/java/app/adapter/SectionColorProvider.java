package app.adapter;

/**
 * An adapter whose sections (pages) have their own colour, shown on their tab titles.
 */
public interface SectionColorProvider {
    /** The colour of the section at the position; -1 for none. */
    int getSectionColor(int position);
}
