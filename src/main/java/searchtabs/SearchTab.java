/*
 * Callers push the query and the active flag separately and can poll isBusy.
 */
package searchtabs;

/**
 * A page of the search screen: it runs the query it is given while it is the active page.
 */
public interface SearchTab {
    void setQuery(String query);

    void setActive(boolean active);

    boolean isBusy();
}
