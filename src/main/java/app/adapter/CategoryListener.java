/*
 * A single call carries both the id and the all-content flag.
 */
package app.adapter;

/** Told which category a list shows: its id (-1 for all) and whether all its content is shown. */
public interface CategoryListener {
    void onCategorySelected(long categoryId, boolean allCategories);
}
