/*
 * Wraps an inflated today list section, looking up its two TextViews once so callers reach them as
 * fields. inflate creates the view and hands it to bind, which throws if either view is absent.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.R;

/**
 * Binding of layout/today_list_section: a today list section's title and its time label.
 */
public final class TodayListSectionBinding implements androidx.viewbinding.ViewBinding {
    private final LinearLayout rootView;

    public final TextView title;

    public final TextView time;

    private TodayListSectionBinding(LinearLayout rootView, TextView title, TextView time) {
        this.rootView = rootView;
        this.title = title;
        this.time = time;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TodayListSectionBinding bind(View rootView) {
        // i holds the id being looked up, so the error below names the first missing view, which
        // is title when both are absent.
        int i = R.id.title;
        TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
        if (title != null) {
            i = R.id.time;
            TextView time = androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
            if (time != null) {
                // The cast requires the root to be a LinearLayout; any other root type throws
                // ClassCastException.
                return new TodayListSectionBinding((LinearLayout) rootView, title, time);
            }
        }
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static TodayListSectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                  boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root rather than parent, so
        // bind always gets that root. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.today_list_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
