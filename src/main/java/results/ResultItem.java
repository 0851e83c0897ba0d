/*
 * Each row is read through two getters, and the interface sets no rule on null or empty values.
 */
package results;

/** One row of list.ResultsAdapter: a title that opens a url. */
public interface ResultItem {
    String getTitle();

    String getUrl();
}
