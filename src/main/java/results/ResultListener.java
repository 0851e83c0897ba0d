/*
 * Has a single abstract method, so Java callers can pass a lambda or a method reference.
 */
package results;

/** Told the url of the result row that was clicked (list.ResultViewHolder). */
public interface ResultListener {
    void onResultClicked(String url);
}
