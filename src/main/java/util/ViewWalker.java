/*
 * Runs a depth-first recursion over the view tree, calling the one callback once for each view.
 */
package util;

import android.view.View;
import android.view.ViewGroup;

/** Visits a view and all its descendants, parents before children (RowAdapter2's view cache). */
public class ViewWalker {

    public interface Callback {
        void onView(View view);
    }

    public void walk(View view, Callback callback) {
        callback.onView(view);
        // Only a ViewGroup has children, so any other view ends the recursion there.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, and the recursion goes as deep as the tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), callback);
            }
        }
    }
}
