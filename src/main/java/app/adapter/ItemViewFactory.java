package app.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * getEmptyView is separate from createView and takes no view type.
 */
public interface ItemViewFactory {
    View createView(int viewType, ViewGroup parent);
    View getEmptyView();
}
