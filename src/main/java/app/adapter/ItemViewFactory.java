package app.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * createDividerView is separate from createItemView and takes no position.
 */
public interface ItemViewFactory {
    View createItemView(int position, ViewGroup parent);
    View createDividerView();
}
