/*
 * Declares one method that builds a pager page view for a position.
 */
package analytics;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {
    View createView(int position, ViewGroup parent, androidx.viewpager.widget.PagerAdapter callback);
}
